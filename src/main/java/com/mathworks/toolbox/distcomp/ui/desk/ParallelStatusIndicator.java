/*
 * Keeps a status-bar label in step with the client's parallel pool. Session events, raised on
 * whatever thread fires them, pass through update to the Swing event thread. There show records
 * the session and picks the icon and tooltip from its state. A mouse press rebuilds the popup menu
 * from the last session shown, and the menu's commands run in the engine, whose pool events come
 * back through the listeners.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreationListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The parallel pool's indicator in the desktop's status bar: an icon that follows the client's
 * pool session (closed, starting, the share of its workers busy, failed to start), a tooltip that
 * tells the same, and a menu to start or shut down the pool and open the preferences.
 */
public final class ParallelStatusIndicator extends MJLabel implements SessionCreationListener, SessionListener {
    /**
     * Holds the tooltip formats and menu labels; the running tip takes the pool size, the busy
     * workers and the profile name, in that order.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    private static final String PREFERENCE_NODE = "Parallel Computing Toolbox";
    private static final int PERCENT_STEP = 10;
    /**
     * Eleven icons, index 0 to 10, for 0% to 100% of workers busy in steps of ten percent.
     */
    private static final ParallelIcon[] PERCENT_ICONS = {
        ParallelIcon.POOL_0_PERCENT, ParallelIcon.POOL_10_PERCENT, ParallelIcon.POOL_20_PERCENT,
        ParallelIcon.POOL_30_PERCENT, ParallelIcon.POOL_40_PERCENT, ParallelIcon.POOL_50_PERCENT,
        ParallelIcon.POOL_60_PERCENT, ParallelIcon.POOL_70_PERCENT, ParallelIcon.POOL_80_PERCENT,
        ParallelIcon.POOL_90_PERCENT, ParallelIcon.POOL_100_PERCENT};

    /**
     * Starts as the null session so that createMenu and getSessionInfo have a value before any
     * event arrives.
     */
    private SessionInfo fSessionInfo = SessionInfo.NULL_SESSION_INFO;
    private ParallelIcon fParallelIcon;

    private ParallelStatusIndicator() {
        setName("ParallelStatusIndicator");
        // Every branch of show sets both the icon and the tip, so the label is never blank.
        show(SessionInfo.NULL_SESSION_INFO);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Any mouse button opens a menu built fresh for the current state, at the label's
                // top-left corner.
                createMenu().show(ParallelStatusIndicator.this, 0, 0);
            }
        });
        // From here on, each new pool session reaches sessionCreated, which subscribes to that
        // session's own events.
        SessionFactory.addSessionCreationListener(this);
    }

    /**
     * Adds the indicator to the status bar.
     */
    public static ParallelStatusIndicator addStatus(JPanel target) {
        final ParallelStatusIndicator indicator = new ParallelStatusIndicator();
        target.add(indicator);
        // Revalidating makes the panel lay out the added label.
        target.revalidate();
        return indicator;
    }

    /**
     * @return the icon shown
     */
    public ParallelIcon getParallelIcon() {
        return fParallelIcon;
    }

    /**
     * @return the pool session the indicator shows
     */
    public SessionInfo getSessionInfo() {
        return fSessionInfo;
    }

    private void update(final SessionEvent event) {
        // Listeners may fire off the event thread; the Swing calls and the writes to fSessionInfo
        // and fParallelIcon happen only on it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                show(event.getSessionInfo());
            }
        });
    }

    private void show(SessionInfo info) {
        fSessionInfo = info;
        final String tip;
        switch (info.getState()) {
            case ABOUT_TO_START:
            case STARTING:
                fParallelIcon = ParallelIcon.POOL_ANIMATING;
                tip = MessageFormat.format(sRes.getString("StatusIndicator.Starting.Tip"), info.getProfileName());
                break;
            case IDLE:
            case BUSY:
                // A size of 0 is counted as 1 so the division never divides by zero. With 8
                // workers and 3 busy, 10 * 3 / 8 = 3.75 rounds to 4, which gives POOL_40_PERCENT;
                // busy counts from 0 up to the size give indexes 0 to 10.
                final int size = Math.max(info.getSize(), 1);
                fParallelIcon = PERCENT_ICONS[Math.round(PERCENT_STEP * (float) info.getNumWorkersBusy() / size)];
                tip = MessageFormat.format(sRes.getString("StatusIndicator.Running.Tip"), info.getSize(),
                                           info.getNumWorkersBusy(), info.getProfileName());
                break;
            case FAILED_TO_START:
                fParallelIcon = ParallelIcon.POOL_ERRORED;
                tip = MessageFormat.format(sRes.getString("StatusIndicator.Failed.Tip"), info.getError());
                break;
            // Every other state, the closed one included, shows the closed icon and tip.
            default:
                fParallelIcon = ParallelIcon.POOL_CLOSED;
                tip = sRes.getString("StatusIndicator.Closed.Tip");
                break;
        }
        setIcon(fParallelIcon.getIcon());
        setToolTipText(tip);
    }

    private MJPopupMenu createMenu() {
        final MJPopupMenu menu = new MJPopupMenu();
        // Only an idle or busy pool counts as running; while the pool is starting or has failed,
        // the menu offers Start.
        final boolean running = fSessionInfo.getState() == SessionInfo.SessionState.IDLE
                                || fSessionInfo.getState() == SessionInfo.SessionState.BUSY;
        // A running pool gets a command that deletes the current pool without creating one;
        // otherwise the command is parpool, which starts one.
        menu.add(engineAction(sRes.getString(running ? "StatusIndicator.ShutDown.Label" : "StatusIndicator.Start.Label"),
                              running ? "delete(gcp('nocreate'))" : "parpool"));
        menu.addSeparator();
        menu.add(new MJAbstractAction(sRes.getString("StatusIndicator.Preferences.Label")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MLPrefsDialogServices.showPrefsDialog(PREFERENCE_NODE);
            }
        });
        return menu;
    }

    private static MJAbstractAction engineAction(String label, final String command) {
        return new MJAbstractAction(label) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // MatlabWorker evaluates the command on the MATLAB thread, not on the event thread
                // that handled the click.
                new MatlabWorker<Object>() {
                    @Override
                    public Object runOnMatlabThread() throws Exception {
                        eval(command);
                        return null;
                    }

                    @Override
                    public void runOnAWTEventDispatchThread(Object result) {
                        // The pool's events update the indicator.
                    }
                }.start();
            }
        };
    }

    // SessionCreationListener

    @Override
    public void sessionCreated(SessionCreatedEvent event) {
        // Subscribes before showing, so the new session's later events also reach this indicator.
        event.getSessionService().addSessionListener(this);
        update(event);
    }

    @Override
    public void sessionStarting(SessionEvent event) {
        update(event);
    }

    @Override
    public void sessionFailedToStart(SessionEvent event) {
        update(event);
    }

    @Override
    public void sessionAboutToStart(SessionEvent event) {
        update(event);
    }

    // SessionListener

    @Override
    public void sessionClosed(SessionEndedEvent event) {
        // The ended session's service is dropped; the next pool arrives again through
        // sessionCreated.
        event.getSessionService().removeSessionListener(this);
        update(event);
    }

    @Override
    public void sessionErrored(SessionEndedEvent event) {
        // Same as sessionClosed, for a session that ended in error.
        event.getSessionService().removeSessionListener(this);
        update(event);
    }

    @Override
    public void sessionChangedSize(SessionEvent event) {
        // Changes of size, timeout, busy and idle all just redraw from the event's session.
        update(event);
    }

    @Override
    public void sessionChangedIdleTimeout(SessionEvent event) {
        update(event);
    }

    @Override
    public void sessionChangedRestartOnClusterChange(SessionEvent event) {
        update(event);
    }

    @Override
    public void sessionBusy(SessionEvent event) {
        update(event);
    }

    @Override
    public void sessionIdle(SessionEvent event) {
        update(event);
    }
}
