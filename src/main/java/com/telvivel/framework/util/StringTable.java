package com.telvivel.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The game's texts, read once from a UTF-8 resource of key=value lines; lines starting with #
 * are comments.
 */
public class StringTable {
	private Hashtable table = new Hashtable();

	public StringTable(String resourceName) {
		try {
			InputStream in = getClass().getResourceAsStream(resourceName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end);
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				int equals = line.indexOf('=');
				if (equals > 0 && !line.startsWith("#")) {
					// the value is kept as written, spaces at either end included
					table.put(line.substring(0, equals).trim(), line.substring(equals + 1));
				}
				start = end + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getString(String key) {
		return (String) table.get(key);
	}
}
