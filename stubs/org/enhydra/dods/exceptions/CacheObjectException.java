// Stand-in for the persistence runtime's class of the same name (see README): a cache that is
// disabled or whose settings are malformed.
package org.enhydra.dods.exceptions;

public class CacheObjectException extends Exception {

    public CacheObjectException(String msg) {
        super(msg);
    }
}
