/*
 * Small replacement for the RootCommands library's shell: each command added runs through the
 * machine's su.
 */
package org.sufficientlysecure.rootcommands;

import java.io.IOException;

import org.sufficientlysecure.rootcommands.command.SimpleCommand;

public class Shell {

    static final String SU = "su";

    private final String mProgram;

    Shell(String program) {
        mProgram = program;
    }

    public static Shell startRootShell() throws IOException {
        if (!RootCommands.rootAccessGiven()) {
            throw new IOException("Root access denied");
        }
        return new Shell(SU);
    }

    /**
     * Starts the command and returns it; its waitForFinish() gives the result.
     */
    public SimpleCommand add(SimpleCommand command) throws IOException {
        command.start(mProgram);
        return command;
    }
}
