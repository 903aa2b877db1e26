/*
 * Small replacement for the RootCommands library's command: shell lines run together, with
 * their standard output and exit code.
 */
package org.sufficientlysecure.rootcommands.command;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Call start before waitForFinish, which reads all standard output and then waits for the exit
 * code; until then getExitCode gives -1.
 */
public class SimpleCommand {

    private final String[] mCommands;
    private Process mProcess;
    private String mOutput = "";
    private int mExitCode = -1;

    public SimpleCommand(String... commands) {
        mCommands = commands;
    }

    public void start(String program) throws IOException {
        mProcess = new ProcessBuilder(program, "-c", String.join("\n", mCommands))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    public void waitForFinish() throws IOException, InterruptedException {
        mOutput = new String(mProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        mExitCode = mProcess.waitFor();
    }

    public int getExitCode() {
        return mExitCode;
    }

    public String getOutput() {
        return mOutput;
    }
}
