// Stand-in for the persistence runtime's class of the same name (see README): a change refused by
// the settings, such as a write to a read-only table.
package org.enhydra.dods.exceptions;

import com.lutris.dods.builder.generator.query.DataObjectException;

public class AssertionDataObjectException extends DataObjectException {

    public AssertionDataObjectException(String msg) {
        super(msg);
    }
}
