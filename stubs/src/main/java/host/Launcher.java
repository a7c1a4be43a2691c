/*
 * Stand-in for the desktop program (the host) that normally loads these classes: its start.
 * Each job makes the one call that the desktop program makes into the project for that job.
 */
package host;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Launcher {

    private interface Job {
        void run(String[] args) throws Exception;
    }

    private static final Map<String, Job> JOBS = new LinkedHashMap<>();

    static {
        // One line per job of shared/JOBS.md that the desktop program starts.
        JOBS.put("toolstrip", args -> ToolstripWindow.show(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1));
    }

    private Launcher() {
    }

    public static void main(final String[] args) throws Exception {
        final Job job = args.length == 0 ? null : JOBS.get(args[0]);
        if (job == null) {
            System.err.println("Usage: host.Launcher <job> [args]; jobs: " + String.join(" ", JOBS.keySet()));
            System.exit(1);
        }
        job.run(Arrays.copyOfRange(args, 1, args.length));
    }
}
