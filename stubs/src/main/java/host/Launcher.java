/*
 * Stand-in for the desktop program (the host) that normally loads these classes: its start.
 * Each job makes the one call that the desktop program makes into the project for that job.
 */
package host;

import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.CertificateErrorRules;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.Url;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class Launcher {

    private interface Job {
        void run(String[] args) throws Exception;
    }

    private static final Map<String, Job> JOBS = new LinkedHashMap<>();

    static {
        // One line per job of shared/JOBS.md that the desktop program starts.
        // P9: an HTML panel in a window with the standard actions, showing each location in turn.
        JOBS.put("html-panel", args -> SwingUtilities.invokeAndWait(() -> {
            final HtmlPanel panel = new HtmlPanel();
            final BasicHtmlActions actions = new BasicHtmlActions(panel, id -> id.toString());
            actions.setFindInPageHandler(panel.createDefaultFindInPageHandler());
            panel.setActions(actions);
            panel.addPageChangedListener(e -> System.out.println("page " + e.getNewUrl() + ": " + panel.getTitle()));
            final JFrame frame = new JFrame("HtmlPanel");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(panel.getComponent());
            frame.setSize(800, 600);
            frame.setVisible(true);
            for (String location : args) {
                panel.setCurrentLocation(location);
            }
        }));
        // P9: loads a page and saves it with its resources (the panel's Save As).
        JOBS.put("save-page", args -> {
            final HtmlPanel panel = new HtmlPanel();
            final CountDownLatch loaded = new CountDownLatch(1);
            panel.addPageChangedListener(e -> loaded.countDown());
            panel.setCurrentLocation(args[0]);
            loaded.await(20, TimeUnit.SECONDS);
            panel.saveAs(new File(args[1]));
            System.out.println(new File(args[1]).isFile() ? "saved " + args[1] : "nothing saved at " + args[1]);
            System.exit(0);
        });
        // P9: whether a page with an untrusted certificate may load, after allowing host:port pairs.
        JOBS.put("certificate-rules", args -> {
            for (String hostAndPort : Arrays.copyOfRange(args, 1, args.length)) {
                final int colon = hostAndPort.lastIndexOf(':');
                CertificateErrorRules.addHostAndPortToSecurityWhiteList(hostAndPort.substring(0, colon),
                        Integer.parseInt(hostAndPort.substring(colon + 1)));
            }
            final Url url = Url.parse(args[0]);
            System.out.println(url + (CertificateErrorRules.isUrlWhiteListed(url) ? " is allowed" : " is not allowed: asking"));
            System.out.println("load: " + CertificateErrorRules.isSecurityIssueAllowed(null, url));
            System.exit(0);
        });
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
