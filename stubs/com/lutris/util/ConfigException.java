// Stand-in for the persistence runtime's class of the same name (see README): a settings value
// that is missing or malformed.
package com.lutris.util;

public class ConfigException extends Exception {

    public ConfigException(String msg) {
        super(msg);
    }
}
