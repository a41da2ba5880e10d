/*
 * Reads single values from properties resources opened through ResourceHelper and decodes them as
 * UTF-8. Each call reloads the file and closes it, so edits show on the next call. A key that is
 * not present yields null.
 */
package com.telvalia.plugin;

import com.telvalia.util.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesUtils {
	public static final String FILENAME = "config.properties";
	
	/**
	 * Prints one configured value, for a manual check from the command line.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println(getKeyValue("app.authNotifyUrl"));
	}

	public static String getFileNameKeyValue(String fileName, String key) throws IOException {
        Properties prop = new Properties();
        try (InputStream in = ResourceHelper.getStream(fileName)) {
            prop.load(new InputStreamReader(in, "UTF-8"));
        }
        return prop.getProperty(key);
	}
	
	public static String getKeyValue(String key) throws IOException {
        Properties prop = new Properties();
        try (InputStream in = ResourceHelper.getStream(FILENAME)) {
            prop.load(new InputStreamReader(in, "UTF-8"));
        }
        return prop.getProperty(key);
	}
	
}
