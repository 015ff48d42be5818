// Stand-in for the installer host's system service.
package com.installshield.wizard.service.system;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class SystemUtilService
{
	/** Queues the directory for deletion when the run ends; with all, everything in it goes too. */
	public void deleteDirectoryOnExit(String dir, boolean all) throws ServiceException
	{
		Path path = new File(dir).toPath();
		if (dir.isEmpty() || !Files.isDirectory(path)) {
			throw new ServiceException("Not a directory: '" + dir + "'");
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try (Stream<Path> paths = Files.walk(path, all ? Integer.MAX_VALUE : 0)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}));
	}
}
