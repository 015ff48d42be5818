/*
 * Checks, with real child processes, what InstallationInUse writes to the installer variables
 * RUNNING_PROCESSES_INSIDE_INSTALLATION and INSTALLATION_IN_USE. Each test copies /bin/sleep to
 * paths such as home/bin/solver under a JUnit temporary folder and starts the copies, so that
 * programs are running from inside that folder. It then runs the action through the stub
 * InstallerProxy over a map built by Installer.variables and reads that map afterwards.
 * endPrograms stops every started process after each test. The win64 cases give the home as a C:
 * path with backslashes, and the tests expect backslash-separated relative names.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallationInUseTest
{
	@TempDir
	Path tmp;
	/**
	 * JUnit creates a new instance for each test method by default, so this list only holds the
	 * processes of the current test.
	 */
	private final List<Process> started = new ArrayList<Process>();

	/** Starts a copy of /bin/sleep by its absolute path, under tmp; returns that path. */
	Path program(String relative) throws Exception
	{
		Path path = tmp.resolve(relative);
		Files.createDirectories(path.getParent());
		// COPY_ATTRIBUTES keeps the execute permission of /bin/sleep; without it, starting the
		// copy would fail.
		Files.copy(Paths.get("/bin/sleep"), path, StandardCopyOption.COPY_ATTRIBUTES);
		// Starting the copy by its absolute path with 300 seconds keeps a process running from
		// inside tmp for longer than any test.
		started.add(new ProcessBuilder(path.toString(), "300").start());
		return path;
	}

	@AfterEach
	void endPrograms() throws InterruptedException
	{
		for (Process process : started) {
			process.destroy();
			// waitFor blocks until the process has ended, so no sleeper is still running when the
			// next test begins.
			process.waitFor();
		}
	}

	/** Installs InstallationInUse as the start does; returns the variables afterwards. */
	static Map<String, String> install(String... variables) throws Exception
	{
		// The index is 0 because every string here is a NAME=value pair, with no class name or
		// mode in front as in main's arguments.
		Map<String, String> map = Installer.variables(variables, 0);
		// setVariable writes into this same map, so the map returned holds the action's results.
		new InstallationInUse().install(new InstallerProxy(map));
		return map;
	}

	String windows(Path path)
	{
		// For example, /tmp/x/home becomes C:\tmp\x\home.
		return "C:" + path.toString().replace('/', '\\');
	}

	@Test
	void linuxListsTheProgramsRunningFromTheHome() throws Exception
	{
		program("home/bin/solver");
		program("home/bin/mesher");
		Map<String, String> vars = install("PLATFORM=linux", "ALTAIR_HOME=" + tmp.resolve("home"), "INSTALLING_MASTER=1");
		// Each entry is relative to ALTAIR_HOME and ends with a newline, in the order the programs
		// were started.
		assertEquals("bin/solver\nbin/mesher\n", vars.get("RUNNING_PROCESSES_INSIDE_INSTALLATION"));
		assertEquals("true", vars.get("INSTALLATION_IN_USE"));
	}

	@Test
	void linuxBranches() throws Exception
	{
		String home = "ALTAIR_HOME=" + tmp.resolve("home");
		Map<String, String> vars = install("PLATFORM=linux", home, "INSTALLING_MASTER=1");
		// When nothing is running, the list is the empty string rather than unset.
		assertEquals("", vars.get("RUNNING_PROCESSES_INSIDE_INSTALLATION"));
		assertEquals("false", vars.get("INSTALLATION_IN_USE"));

		// cadfeko runs beside home, not inside it, and is expected as a Feko notice followed by
		// its full path.
		Path feko = program("feko/bin/cadfeko");
		vars = install("PLATFORM=linux", home, "INSTALLING_MASTER=1");
		assertEquals("\nThe following Feko application(s) are running.\n\n" + feko + "\n",
			vars.get("RUNNING_PROCESSES_INSIDE_INSTALLATION"));
		assertEquals("true", vars.get("INSTALLATION_IN_USE"));

		program("mount/bin/solver");
		// The earlier sleepers are still running, so only the start is checked: programs under
		// UNC_MOUNT_POINT are listed relative to that mount.
		vars = install("PLATFORM=linux", home, "UNC_MOUNT_POINT=" + tmp.resolve("mount"), "INSTALLING_MASTER=1");
		assertTrue(vars.get("RUNNING_PROCESSES_INSIDE_INSTALLATION").startsWith("bin/solver\n"));
	}

	@Test
	void windowsListsTheProgramsRunningFromTheHome() throws Exception
	{
		program("home/bin/solver");
		program("home/bin/mesher");
		Map<String, String> vars = install("PLATFORM=win64", "ALTAIR_HOME=" + windows(tmp.resolve("home")), "INSTALLING_MASTER=1");
		assertEquals("bin\\solver\nbin\\mesher\n", vars.get("RUNNING_PROCESSES_INSIDE_INSTALLATION"));
		assertEquals("true", vars.get("INSTALLATION_IN_USE"));
	}

	@Test
	void windowsKeepsTheProgramAfterAnIgnoredOneAndJoinsWrappedPaths() throws Exception
	{
		program("home/jre/bin/java");
		program("home/bin/solver");
		// The long name is expected whole, on a single line of the list.
		String name = "solver-with-a-name-long-enough-to-wrap-the-format-list-line-0123456789";
		program("home/bin/" + name);
		Map<String, String> vars = install("PLATFORM=win64", "ALTAIR_HOME=" + windows(tmp.resolve("home")), "INSTALLING_MASTER=1");
		assertEquals("bin\\solver\nbin\\" + name + "\n", vars.get("RUNNING_PROCESSES_INSIDE_INSTALLATION"));
	}

	@Test
	void windowsConnectMeNoticeOnlyForTheMasterInstallAndTheNextProgramKept() throws Exception
	{
		Path connectMe = program("home/ConnectMe/ConnectMe.exe");
		program("home/bin/solver");
		String home = "ALTAIR_HOME=" + windows(tmp.resolve("home"));
		Map<String, String> vars = install("PLATFORM=win64", home, "INSTALLING_MASTER=1");
		// ConnectMe.exe is left out of the relative list and comes last, as a notice with its full
		// Windows path.
		assertEquals("bin\\solver\n\nConnectMe.exe is currently running.\nPlease close the application before proceeding.\n\n"
			+ windows(connectMe) + "\n", vars.get("RUNNING_PROCESSES_INSIDE_INSTALLATION"));
		assertEquals("true", vars.get("INSTALLATION_IN_USE"));
		// With INSTALLING_MASTER=0, the notice is expected to disappear and only solver to remain.
		vars = install("PLATFORM=win64", home, "INSTALLING_MASTER=0");
		assertEquals("bin\\solver\n", vars.get("RUNNING_PROCESSES_INSIDE_INSTALLATION"));
	}
}
