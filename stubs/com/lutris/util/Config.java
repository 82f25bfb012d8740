// Stand-in for the persistence runtime's class of the same name (see README): the settings of a
// .conf file, lines of the form  Key.Sub = "value"  or  List[] = "a", "b"  ('#' starts a comment),
// and the sections of those keys.
package com.lutris.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Config {

    private final Map<String, String> entries;

    private Config(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Config load(InputStream in) throws IOException, ConfigException {
        Map<String, String> entries = new LinkedHashMap<String, String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        int number = 0;
        while (null != (line = reader.readLine())) {
            number++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 1) {
                throw new ConfigException("Line " + number + " is not 'key = value': " + line);
            }
            String key = line.substring(0, eq).trim();
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
            }
            entries.put(key, line.substring(eq + 1).trim());
        }
        return new Config(entries);
    }

    /** The keys below prefix, without it, or null if there are none. */
    public Config getSection(String prefix) {
        Map<String, String> section = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            if (e.getKey().startsWith(prefix + ".")) {
                section.put(e.getKey().substring(prefix.length() + 1), e.getValue());
            }
        }
        return section.isEmpty() ? null : new Config(section);
    }

    public String getString(String key, String defaultValue) {
        String value = entries.get(key);
        return null == value ? defaultValue : unquote(value);
    }

    public String[] getStrings(String key) {
        List<String> values = new ArrayList<String>();
        String value = entries.get(key);
        if (null != value) {
            for (String part : value.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                values.add(unquote(part));
            }
        }
        return values.toArray(new String[0]);
    }

    public boolean getBoolean(String key, boolean defaultValue) throws ConfigException {
        String value = getString(key, null);
        if (null == value) {
            return defaultValue;
        }
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(value);
        }
        throw new ConfigException(key + " is not true or false: " + value);
    }

    public int getInt(String key, int defaultValue) throws ConfigException {
        String value = getString(key, null);
        try {
            return null == value ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ConfigException(key + " is not a number: " + value);
        }
    }

    public double getDouble(String key, double defaultValue) throws ConfigException {
        String value = getString(key, null);
        try {
            return null == value ? defaultValue : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ConfigException(key + " is not a number: " + value);
        }
    }

    private static String unquote(String value) {
        value = value.trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }
}
