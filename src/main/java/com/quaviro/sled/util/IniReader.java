package com.quaviro.sled.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads INI text, such as the action strings of messages and apps: "[Section]" lines open a section, "key=value"
 * lines fill it; those before any section (an app's startup parameters) fill the section of no name, the current one
 * until a section opens (blank lines and lines starting ';' or '#' are skipped).
 */
public class IniReader {
    protected final Map<String, Properties> sections = new LinkedHashMap<>();
    /** The last section read. */
    protected String currentSecion;

    public IniReader(String text) throws IOException {
        Properties current = null;
        BufferedReader reader = new BufferedReader(new StringReader(text == null ? "" : text));
        for (String raw; (raw = reader.readLine()) != null; ) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
                continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                currentSecion = line.substring(1, line.length() - 1).trim();
                current = new Properties();
                sections.put(currentSecion, current);
            } else {
                int eq = line.indexOf('=');
                if (eq > 0 && current == null)
                    sections.put(null, current = new Properties());
                if (eq > 0)
                    current.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public Map<String, Properties> getSections() {
        return sections;
    }

    public String getCurrentSecion() {
        return currentSecion;
    }

    public boolean containSection(String section) {
        return sections.containsKey(section);
    }

    /** The section's keys and values; null for a section not there. */
    public Properties getValue(String section) {
        return sections.get(section);
    }

    /** The key's value in the section; null when either is not there. */
    public String getValue(String section, String key) {
        Properties properties = sections.get(section);
        return properties == null ? null : properties.getProperty(key);
    }
}
