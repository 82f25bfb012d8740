// Stand-in for the persistence runtime's class of the same name (see README): the numeric object
// id of a row, whose text form is the handle used in cache keys.
package com.lutris.appserver.server.sql;

import java.io.Serializable;
import java.math.BigDecimal;

public class ObjectId implements Serializable {

    private final BigDecimal value;

    public ObjectId(BigDecimal value) throws ObjectIdException {
        if (null == value) {
            throw new ObjectIdException("ObjectId value is null");
        }
        this.value = value;
    }

    public ObjectId(String value) throws ObjectIdException {
        try {
            this.value = new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            throw new ObjectIdException("Not an ObjectId: " + value);
        }
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    public String toString() {
        return value.toPlainString();
    }

    public boolean equals(Object obj) {
        return (obj instanceof ObjectId) && 0 == value.compareTo(((ObjectId) obj).value);
    }

    public int hashCode() {
        return value.stripTrailingZeros().hashCode();
    }
}
