/*
 * Finds running processes whose executables sit inside the installation directory and publishes
 * the result as installer variables. Both install and uninstall read the debug flag and call
 * Check. Check resolves the home directory, adds a trailing separator and picks the Windows or
 * Linux scan by platform. It then stores the returned text in
 * $RUNNING_PROCESSES_INSIDE_INSTALLATION$ and sets $INSTALLATION_IN_USE$ to "true" or "false".
 * Both scans return an empty string when reading process output fails, so a failed scan reads as
 * not in use.
 */
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class InstallationInUse extends CustomCodeAction
{
    public void install(InstallerProxy ip) throws InstallException
    {
		String iaDebugString = ip.substitute("$HW_IA_DEBUG$");
		// indexOf yields -1 when "ON" is absent, so any value above -1 turns on debug printing; a
		// value of exactly "ON" gives 0.
		int iaDebug = iaDebugString.indexOf("ON");

		if (iaDebug > -1) {
			IASys.out.println("***** ENTERING INSTALL INSTALLATION IN USE *****");
		}
		// The Windows scan adds its ConnectMe notice only when this argument is the empty literal.
		String fromUninstaller = "";
		Check(ip, fromUninstaller, iaDebug);
		if (iaDebug > -1) {
			IASys.out.println("***** LEAVING INSTALL INSTALLATION IN USE *****");
		}
    }

    public void uninstall(UninstallerProxy up) throws InstallException
    {
		String iaDebugString = up.substitute("$HW_IA_DEBUG$");
		int iaDebug = iaDebugString.indexOf("ON");

		if (iaDebug > -1) {
			IASys.out.println("***** ENTERING UNINSTALL INSTALLATION IN USE *****");
		}
		// The uninstaller title is passed where install passes the empty literal, which keeps the
		// ConnectMe notice out of the uninstall result.
		String fromUninstaller = up.substitute("$UNINSTALLER_TITLE$");
		Check(up, fromUninstaller, iaDebug);
		if (iaDebug > -1) {
			IASys.out.println("***** LEAVING UNINSTAALL INSTALLATION IN USE *****");
		}
    }

    public static String WindowsProcessing(String altairHome, int iaDebug, int fromMaster, String fromUninstaller) {
		if (iaDebug > -1) {
			IASys.out.println("***** ENTERING WINDOWS PROCESSING *****");
		}

		// Each process path comes out as a "Path : ..." line, and long paths can wrap onto
		// following lines, which the loop below joins back together.
		String command = "powershell -NoLogo -WindowStyle Hidden -Command (Get-Process| Select-Object path | Format-List *)";
		String line;
		String pattern;

		ArrayList<String> dataL = new ArrayList<String>();

		boolean connectMeFound = false;
		pattern = "\\\\(ConnectMe)\\\\";
		Pattern connectMePtrn = Pattern.compile(pattern);
		String connectMeExe = "";

		try {
			Process process = Runtime.getRuntime().exec(command);
			process.getOutputStream().close();
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

			boolean pathFound = false;
			String pathStr = "";
			boolean ignore = false;
			// The home is quoted so it sits in the regex as plain text.
			String ignorePath = Pattern.quote(altairHome);
			// Paths under an mpi or uninstalls folder, or under the installation's own jre\bin,
			// are left out; with home C:\A\ the path C:\A\jre\bin\java.exe is dropped.
			pattern = "\\\\(mpi|uninstalls)\\\\|" + ignorePath + "jre\\\\bin" ;
			Pattern ignorePtrn = Pattern.compile(pattern);
			while ((line = input.readLine()) != null) {
				Matcher connectMeMatch;
				line = line.trim();
				if (line.isEmpty()) { continue; }
				if (iaDebug > -1) {
					IASys.out.println(line);
				}
				// A "Path :" line stays pending in pathStr until the next non-empty line shows
				// whether it wraps (no prefix) or a new record begins.
				if (pathFound) {
					pathFound = false;
					if (!line.startsWith("Path :")) {
						// Continuation of a wrapped path line
						pathStr += line;
						pathStr = pathStr.replace("Path : ", "");
						if (!connectMeFound) {
							connectMeMatch = connectMePtrn.matcher(pathStr);
							connectMeFound = connectMeMatch.find();
							if (connectMeFound) {
								connectMeExe = pathStr;
								continue;
							}
						}
						if (pathStr.indexOf(altairHome) < 0) { continue; }
						Matcher ignoreMatch = ignorePtrn.matcher(pathStr);
						ignore = ignoreMatch.find();
						if (ignore) { continue; }
						dataL.add(pathStr);
						pathStr = "";
						continue;
					} else {
						if (!connectMeFound) {
							connectMeMatch = connectMePtrn.matcher(pathStr);
							connectMeFound = connectMeMatch.find();
							if (connectMeFound) {
								connectMeExe = pathStr;
								// The ConnectMe path is kept only for the notice and never enters
								// the list.
								pathFound = true; pathStr = line; continue;
							}
						}
						pathStr = pathStr.replace("Path : ", "");	
						if (pathStr.indexOf(altairHome) < 0) {
							pathFound = true;
							pathStr = line;
							continue;
						}
						Matcher ignoreMatch = ignorePtrn.matcher(pathStr);
						ignore = ignoreMatch.find();
						if (ignore) { pathFound = true; pathStr = line; continue; }
						dataL.add(pathStr);
						pathStr = "";
					}			
				}
				if (line.startsWith("Path :")) {
					pathFound = true;
					pathStr = line;
					continue;
				}
			}
			// A path still pending when the output ends gets the same ConnectMe and ignore checks
			if (pathFound && !connectMeFound && connectMePtrn.matcher(pathStr).find()) {
				connectMeFound = true;
				connectMeExe = pathStr;
			} else if (pathFound && pathStr.indexOf(altairHome) > -1 && !ignorePtrn.matcher(pathStr).find()) {
				pathStr = pathStr.replace("Path : ", "");
				dataL.add(pathStr);
			}
		} catch (IOException e) {
			// A read failure gives an empty result, which Check reports as not in use.
			return "";
		}

		// One executable can run as several processes; distinct keeps the first of each in order.
		List<String> deDupDataL =
			dataL.stream().distinct().collect(Collectors.toList());

		String newLine = "\n";
		String listOfExes = "";
		for (String data : deDupDataL) {
			// Paths are shown relative to the home, so C:\A\bin\x.exe becomes bin\x.exe.
			data = data.replace(altairHome, "");
listOfExes += data + newLine;
		}
		// The notice needs a ConnectMe process, the install path and an $INSTALLING_MASTER$ value
		// of 1.
		if (connectMeFound && fromUninstaller == "" && fromMaster == 1) {
			connectMeExe = connectMeExe.replace("Path : ", "");
listOfExes += newLine + "ConnectMe.exe is currently running." + newLine +
			"Please close the application before proceeding." + newLine +
			newLine + connectMeExe + newLine;
		}
		if (iaDebug > -1) {
			IASys.out.println("***** LEAVING WINDOWS PROCESSING *****");
		}
		return listOfExes;
	}

    public static String LinuxProcessing(String altairHome, int iaDebug, String fromUninstaller) {
		if (iaDebug > -1) {
			IASys.out.println("***** ENTERING LINUX PROCESSING *****");
		}

		// ps -ef prints one line per process with the command and its arguments at the end.
		String command = "ps -ef";
		String line;
		String pattern;
		
		ArrayList<String> dataL = new ArrayList<String>();
		String listOfExes = "";
		String fekoExes = "";
		try {
			Process process = Runtime.getRuntime().exec(command);
			process.getOutputStream().close();
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

			boolean foundExe = false;
			// A line is kept only when it contains the home prefix or the text "feko".
			pattern = Pattern.quote(altairHome) + "|feko";
			Pattern foundPtrn = Pattern.compile(pattern);
			while ((line = input.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) { continue; }
				Matcher foundMatch = foundPtrn.matcher(line);
				foundExe = foundMatch.find();
				if (!foundExe) { continue; }
				if (iaDebug > -1) {
					IASys.out.println(line);
				}
				// Tokens are read left to right. The first one holding the home is stored relative
				// to it and ends the line, so feko tokens after it are not seen. The feko header
				// is added only once.
				String[] parts = line.split("\\s+"); 
				for (String lItem : parts) {
					if (lItem.indexOf(altairHome) > -1) {
						lItem = lItem.replace(altairHome, "");
						dataL.add(lItem);
						break;
					} else if (lItem.indexOf("feko") > -1) {
						if (fekoExes == "") {
							fekoExes = "\nThe following Feko application(s) are running.\n\n";
						}
fekoExes += lItem + "\n";
					}
				}
			}
		} catch (IOException e) {
			return "";
		}
		
		List<String> deDupDataL =
			dataL.stream().distinct().collect(Collectors.toList());
		
		String newLine = "\n";
		for (String data : deDupDataL) {
listOfExes += data + newLine;
		}
		// Feko entries follow the installation entries, after their own header.
		if (fekoExes != "") {
listOfExes += fekoExes;
		}
		if (iaDebug > -1) {
			IASys.out.println(listOfExes);
		}
		if (iaDebug > -1) {
			IASys.out.println("***** LEAVING LINUX PROCESSING *****");
		}
		return listOfExes;
	}
	
    public void Check(IAProxy proxy, String fromUninstaller, int iaDebug) throws InstallException
    {
		String listOfExes;
		
		String altairHome = proxy.substitute("$ALTAIR_HOME$");
		String platform = proxy.substitute("$PLATFORM$");
		if (iaDebug > -1) {
			IASys.out.println("PLATFORM: " + platform);
		}
		String uncMountPoint= proxy.substitute("$UNC_MOUNT_POINT$");
		if (iaDebug > -1) {
			IASys.out.println("UNC MOUNT POINT: " + uncMountPoint);
		}
		if (!uncMountPoint.isEmpty())
		{
			// A set UNC mount point replaces the home, so matching uses the path that processes
			// see.
			altairHome = uncMountPoint;
		}
		// The trailing separator makes prefix removal leave relative names, and lets "jre\\bin" in
		// the Windows ignore pattern follow the home directly.
		if (platform.indexOf("win") > -1) {
			altairHome += "\\";
		} else {
			altairHome += "/";
		}
		if (iaDebug > -1) {
			IASys.out.println("ALTAIR HOME: " + altairHome);
		}

		String fromMasterStr = proxy.substitute("$INSTALLING_MASTER$");
		// A non-numeric value throws NumberFormatException, which is unchecked and leaves Check
		// before any variable is set.
		int fromMaster = Integer.parseInt(fromMasterStr);
		if (iaDebug > -1) {
			IASys.out.println("INSTALLING FROM MASTER: " + fromMasterStr);
		}
		
		if (platform.indexOf("win") > -1)
		{		
			listOfExes = WindowsProcessing(altairHome, iaDebug, fromMaster, fromUninstaller);
		}
		else
		{		
			listOfExes = LinuxProcessing(altairHome, iaDebug, fromUninstaller);
		}
		if (iaDebug > -1) {
			IASys.out.println(listOfExes);
		}
		proxy.setVariable("$RUNNING_PROCESSES_INSIDE_INSTALLATION$",
			listOfExes);
		// Any non-empty text marks the installation in use, even text holding only the ConnectMe
		// notice or only Feko entries.
		if (listOfExes.isEmpty()) {
			proxy.setVariable("$INSTALLATION_IN_USE$", "false");
		} else {
			proxy.setVariable("$INSTALLATION_IN_USE$", "true");
		}
    }
    
    public String getInstallStatusMessage()
    {
	return "Trying to figure out whether anything in this installation is being used.";
    }
    
    public String getUninstallStatusMessage()
    {
	return "Trying to figure out whether anything in this installation is being used.";
    }
}
