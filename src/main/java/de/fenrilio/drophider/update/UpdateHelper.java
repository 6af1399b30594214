/*
 * Runs as its own process: waits for the process with the pid in args[0] to exit, moves the new
 * jar over the target, deletes the old jar, and writes the outcome with the version to the status
 * file.
 */
package de.fenrilio.drophider.update;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class UpdateHelper {
    public static void main(String[] args) throws Exception {
        long pid = Long.parseLong(args[0]);
        Path newJar = Path.of(args[1]), oldJar = Path.of(args[2]);
        Path target = Path.of(args[3]), status = Path.of(args[4]);
        String version = args[5];

        // If no process with that pid exists, there is nothing to wait for and the swap starts at
        // once.
        ProcessHandle.of(pid).ifPresent(p -> p.onExit().join());
        Exception last = null;
        // Up to 60 tries, one second apart, give a file that stays locked after exit about a
        // minute to free up.
        for (int i = 0; i < 60; i++) {
            try {
                Files.deleteIfExists(oldJar);
                Files.move(newJar, target, StandardCopyOption.REPLACE_EXISTING);
                Files.writeString(status, "ok " + version);
                return;
            } catch (Exception e) {
                last = e;
                Thread.sleep(1000);
            }
        }
        // Reached only when every try failed; newlines in the last error are replaced so the
        // status stays on one line.
        Files.writeString(status, "fail " + version + " " + (last == null ? "" : last.toString().replace('\n', ' ')));
    }
}
