/*
 * Runs custom code classes through the stub Installer, each in a child JVM started with the test's
 * own java binary and class path, so that System.exit and shutdown hooks act on that JVM and not
 * on the test runner. start merges standard error into the output, reads all of it, and returns
 * the exit status and the text in one Object array. The tests judge AbortInstallationCleanly,
 * RemoveEntireInstall and IsCurrentUserAdmin by exit status, printed lines and the files left on
 * disk.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerJobsTest
{
	@TempDir
	Path tmp;

	/** Runs the start in a child JVM; returns its exit status, then its output. */
	static Object[] start(String... args) throws IOException, InterruptedException
	{
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "Installer"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// \A matches only at the start of input, so next returns everything up to end of stream;
		// an empty output would make next throw NoSuchElementException.
		String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
		// The int from waitFor autoboxes to Integer, which is why assertEquals(0, run[0]) can
		// match.
		return new Object[] { process.waitFor(), output };
	}

	@Test
	void abortEndsTheRunAtTheActionWithStatusZero() throws Exception
	{
		for (String mode : new String[] { "install", "uninstall" }) {
			// main prints the variables only after the action returns, so a missing MARK=1 shows
			// the abort ended the child inside the action.
			Object[] run = start("AbortInstallationCleanly", mode, "MARK=1");
			assertEquals(0, run[0]);
			// mode + "ation" gives "installation" or "uninstallation".
			assertTrue(((String) run[1]).startsWith("Aborting " + mode + "ation"), (String) run[1]);
			assertFalse(((String) run[1]).contains("MARK=1"), (String) run[1]);
		}
	}

	@Test
	void removeEntireInstallDeletesBothFoldersWhenTheRunEnds() throws Exception
	{
		Path install = Files.createDirectories(tmp.resolve("install/bin"));
		Path magic = Files.createDirectories(tmp.resolve("magic"));
		Files.createFile(install.resolve("solver"));
		Files.createFile(magic.resolve("link"));
		Object[] run = start("RemoveEntireInstall", "uninstall",
			"USER_INSTALL_DIR=" + install.getParent(), "USER_MAGIC_FOLDER_2=" + magic);
		assertEquals(0, run[0], (String) run[1]);
		assertFalse(Files.exists(install.getParent()));
		assertFalse(Files.exists(magic));
	}

	@Test
	void removeEntireInstallKeepsTheInstallFolderWhenTheMagicFolderIsUnset() throws Exception
	{
		Path install = Files.createDirectories(tmp.resolve("install"));
		Files.createFile(install.resolve("solver"));
		Object[] run = start("RemoveEntireInstall", "uninstall", "USER_INSTALL_DIR=" + install);
		// The stub throws ServiceException for an empty or non-directory path, and the install
		// folder is expected to stay untouched.
		assertTrue(((String) run[1]).contains("ServiceException"), (String) run[1]);
		assertTrue(Files.exists(install.resolve("solver")));
	}

	@Test
	void isCurrentUserAdminIsTrueOnlyForAUserWhoIsNotRoot() throws Exception
	{
		// id -u prints 0 for root.
		boolean root = "0".equals(new Scanner(new ProcessBuilder("id", "-u").start().getInputStream()).next());
		Object[] run = start("IsCurrentUserAdmin", "rule");
		// trim drops println's line end; the printed result must be the negation of whether the
		// child runs as root.
		assertEquals(String.valueOf(!root), ((String) run[1]).trim());
	}

	@Test
	void isCurrentUserAdminIsTrueWhenTheServiceLookupFails()
	{
		// This runs in the test JVM with ruleProxy never set, and true is expected.
		assertTrue(new IsCurrentUserAdmin().evaluateRule());
	}
}
