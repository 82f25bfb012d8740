// Stand-in for the persistence runtime's log channel (see README): writes to standard error the
// messages at or below the level that DatabaseManager.LogLevel names (3 error, 4 warning, 6 info,
// 7 debug).
package org.enhydra.dods;

import java.io.PrintWriter;
import java.io.Writer;

public class LogChannel {

    private final int level;

    private final PrintWriter out = new PrintWriter(System.err, true);

    public LogChannel(int level) {
        this.level = level;
    }

    public boolean isEnabled(int msgLevel) {
        return msgLevel <= level;
    }

    public void write(int msgLevel, String msg) {
        if (isEnabled(msgLevel)) {
            out.println("[dods " + msgLevel + "] " + msg);
        }
    }

    public void write(int msgLevel, String msg, Throwable t) {
        if (isEnabled(msgLevel)) {
            write(msgLevel, msg);
            t.printStackTrace(out);
        }
    }

    public PrintWriter getLogWriter(int msgLevel) {
        return isEnabled(msgLevel) ? out : new PrintWriter(Writer.nullWriter());
    }
}
