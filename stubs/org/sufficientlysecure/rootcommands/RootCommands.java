/*
 * Small replacement for the RootCommands library: tells whether the machine's su grants root.
 */
package org.sufficientlysecure.rootcommands;

import org.sufficientlysecure.rootcommands.command.SimpleCommand;

public class RootCommands {

    /**
     * True only when su runs and reports uid 0.
     */
    public static boolean rootAccessGiven() {
        try {
            SimpleCommand id = new Shell(Shell.SU).add(new SimpleCommand("id"));
            id.waitForFinish();
            return id.getExitCode() == 0 && id.getOutput().contains("uid=0");
        } catch (Exception e) {
            return false;
        }
    }
}
