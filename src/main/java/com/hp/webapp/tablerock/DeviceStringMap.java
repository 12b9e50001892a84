package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A product's string map (device element "DeviceStringMap"): maps the names the pages use for
 * device values to GlobalStrings keys, so each product can word its values its own way, e.g.
 * <pre>
 * offOnZero=res_Off
 * offOnOne=res_On
 * noYesZero=res_No
 * noYesOne=res_Yes
 * </pre>
 * The file has key=value lines, read as the program's settings are (Preferences.read).
 */
public class DeviceStringMap
{
	private Map m_map = new HashMap();
	private String m_fileName;

	/**
	 * @param fileName the string map file; a relative name is taken under HomePath, as for
	 *                 UIConfig (e.g. "products/x/stringmap.txt")
	 */
	public DeviceStringMap(String fileName)
	{
		File file = new File(fileName);
		if (!file.isAbsolute())
			file = new File(Preferences.getValue("HomePath") + fileName);
		m_fileName = file.getPath();

		try {
			m_map.putAll(Preferences.read(file));
			DebugOutput.println("DeviceStringMap: " + m_map.size() + " strings from " + m_fileName, 3);
		}
		catch (IOException e) {
			String msg = "DeviceStringMap: cannot read " + m_fileName + ": " + e.getMessage();
			DebugOutput.println(msg, 1);
			LogFile.msg(msg);
		}
	}

	/**
	 * Returns the GlobalStrings key mapped to the name, or the name itself when the map does not
	 * have it.
	 */
	public String getString(String name)
	{
		if (name == null)
			return null;
		String value = (String) m_map.get(name);
		if (value == null) {
			DebugOutput.println("DeviceStringMap: " + name + " not in " + m_fileName, 5);
			return name;
		}
		return value;
	}
}
