package app.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs one command without a shell and returns its standard output.
 */
public final class ShellExec {

    /**
     * The output lines joined by '\n' (no trailing newline), possibly empty; null when the command
     * exits with a non-zero code. Throws when it cannot be started.
     */
    public static String exec(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        try {
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (out.length() > 0) {
                        out.append('\n');
                    }
                    out.append(line);
                }
            }
            return process.waitFor() == 0 ? out.toString() : null;
        } finally {
            process.destroy();
        }
    }

    /** As exec, with any failure giving null. */
    public static String execQuietly(String command) {
        try {
            return exec(command);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    private ShellExec() {
    }
}
