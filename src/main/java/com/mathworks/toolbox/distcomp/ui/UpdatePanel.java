package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A panel for updating a data model.
 * The panel provides the user with a means to periodically update a
 * given data model or to perform an update on demand. The user can also
 * find out when the model was last updated.
 */
public final class UpdatePanel implements UpdateChangeListener {

    /**
     * Read by scheduleUpdateFuture to pick the period. UPDATE_NEVER means no future is scheduled.
     * stopAutoUpdating leaves this unchanged, so a later startAutoUpdating restores the previous
     * choice.
     */
    private UpdateFrequency fUpdateFrequency;
    private final Runnable fScheduledUpdateTask;
    private final ScheduledExecutorService fUpdateScheduledExecutorService;
    private ScheduledFuture fUpdateFuture;
    /**
     * Cleared in updateStarted and set in updateFinished or updateCanceled. The scheduled task
     * waits on it, so updateRunnable must lead to one of those two callbacks or the executor
     * thread stays blocked.
     */
    private final SignalingAtomicBoolean fUpdateCompletedFlag = new SignalingAtomicBoolean(false);
    private Date fLastUpdated;

    private final MJLabel fLastUpdatedLabel;
    private final JComboBox fUpdateComboBox;
    private final JButton fUpdateButton;
    private final AbstractStyleGuidePanel fPanel;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    /**
     * sRes must stay declared above this line. Reading this constant initialises UpdateFrequency,
     * whose constructor reads sRes.
     */
    private static final UpdateFrequency DEFAULT_UPDATE_FREQUENCY = UpdateFrequency.UPDATE_EVERY_5MIN;

    /**
     * Create a new UpdatePanel.
     * @param isAutoUpdateEnabled determines whether the panel will be
     * enabled for periodic updates.
     */
    public UpdatePanel(final Runnable updateRunnable, boolean isAutoUpdateEnabled) {

        // Create the ExecutorService needed to service the scheduled tasks
        final String updateExecutorNameFormat = getClass().getSimpleName() +
                                                " fUpdateScheduledExecutorService-";
        // With a single thread, periodic runs and "update now" clicks queue behind each other and
        // never overlap. It is a daemon thread, so it does not keep the JVM alive.
        fUpdateScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory(updateExecutorNameFormat, PackageInfo.LOGGER));

        // Create the runnable which will be executed periodically
        fScheduledUpdateTask = new Runnable() {
            public void run() {
                // Run the user update runnable.  The completed flag is set on the update operations...
                // updateStarted/finished/Cancelled.
                updateRunnable.run();

                // Block until the user update operation is complete.
                try {
                    // Holding the only executor thread here delays the next queued or periodic run
                    // until the current update reports done. With a fixed delay, the period is
                    // counted from when this returns. An interrupt from cancel(true) just ends the
                    // wait.
                    fUpdateCompletedFlag.awaitTrue();
                } catch (InterruptedException e) {
                    // Don't care... Carry on.
                }
            }
        };

        // Create the panel
        fPanel = new StyleGuidePanel() {
            protected int getRightInset() {
                return 0;
            }

            protected int getLeftInset() {
                return 0;
            }
        };

        // Create the components
        final MJLabel label = new MJLabel(sRes.getString("updatepanel.autoupdate.label"));
        // The array order is the display order. DEFAULT_UPDATE_FREQUENCY must be in this list so
        // that setSelectedItem can show it.
        fUpdateComboBox = new MJComboBox(new UpdateFrequency[]{
            UpdateFrequency.UPDATE_NEVER,
            UpdateFrequency.UPDATE_EVERY_1MIN,
            UpdateFrequency.UPDATE_EVERY_5MIN,
            UpdateFrequency.UPDATE_EVERY_15MIN,
            UpdateFrequency.UPDATE_EVERY_30MIN,
            UpdateFrequency.UPDATE_EVERY_1HR});
        // The updateComboBox will get crushed by the flow layout so give it a minimum size.
        fUpdateComboBox.setMinimumSize(new Dimension((int)fUpdateComboBox.getPreferredSize().getWidth(), (int)fUpdateComboBox.getPreferredSize().getHeight()));
        fUpdateButton = new MJButton(new MJAbstractAction(sRes.getString("updatepanel.updatenow.button")) {
            public void actionPerformed(ActionEvent e) {
                // Runs the update on the executor thread, not the EDT. It queues behind any update
                // already in progress.
                fUpdateScheduledExecutorService.execute(fScheduledUpdateTask);
            }
        });

        // Update the frequency decides so that the combo box is updated to the correct setting.
        if (isAutoUpdateEnabled) {
            // Nothing is scheduled yet. Scheduling starts only with startAutoUpdating or a combo
            // selection.
            fUpdateFrequency = DEFAULT_UPDATE_FREQUENCY;
        } else {
            fUpdateFrequency = UpdateFrequency.UPDATE_NEVER;
            // Disable the UI elements if auto-update is not enabled.
            setEnabled(false);
        }

        // Selected before the listener is added, so the initial selection does not schedule
        // anything.
        fUpdateComboBox.setSelectedItem(fUpdateFrequency);
        fUpdateComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setUpdateFrequency((UpdateFrequency) fUpdateComboBox.getSelectedItem());
            }
        });
        // Create the label which shows the last update etc...
        fLastUpdatedLabel = new MJLabel();
        fLastUpdatedLabel.setFont(fLastUpdatedLabel.getFont().deriveFont(Font.ITALIC));

        // Lay out the components
        fPanel.addLine(new JComponent[][]{{fLastUpdatedLabel, null, label, fUpdateComboBox, fUpdateButton}}, 0, 1);

        // Set MTest names for testing
        fUpdateComboBox.setName( "UpdatePanel.UpdateCombobox" );
        fLastUpdatedLabel.setName( "UpdatePanel.LastUpdateLabel" );
        fUpdateButton.setName( "UpdatePanel.UpdateButton" );
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public Date getLastUpdated() {
        return fLastUpdated;
    }

    public UpdateFrequency getUpdateFrequency() {
        return fUpdateFrequency;
    }

    /**
     * The updating-state methods enable both controls again when an update ends, whatever was set
     * here.
     */
    public void setEnabled(boolean isEnabled) {
        fUpdateComboBox.setEnabled(isEnabled);
        fUpdateButton.setEnabled(isEnabled);
    }

    /**
     * Replaces any existing future with one for the new frequency.
     */
    public void setUpdateFrequency(UpdateFrequency updateFrequency) {
        fUpdateFrequency = updateFrequency;
        scheduleUpdateFuture();
    }

    /**
     * Sets the default update frequency and selects it in the combo box.
     */
    public void setUpdateFrequencyDefaultAndRefreshComboBox() {
        // Selecting the item also fires the combo listener, which reschedules once more.
        setUpdateFrequency(DEFAULT_UPDATE_FREQUENCY);
        // Update the combo box item.
        fUpdateComboBox.setSelectedItem(DEFAULT_UPDATE_FREQUENCY);
    }

    /**
     * Example: the first call at 5 min runs after 300000 ms, then 300000 ms after each run ends.
     * Any later call runs at once, then every 300000 ms.
     */
    private void scheduleUpdateFuture() {
        // Clear any previous scheduled updates.
        if (fUpdateFuture != null) {
            // cancel(true) interrupts a task that is waiting on the completed flag.
            fUpdateFuture.cancel(true);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Future canceled.");
        }
        // Schedule a new update.
        if (!fUpdateFrequency.equals(UpdateFrequency.UPDATE_NEVER)) {
            // The first scheduled update waits one period; later reschedules run immediately.
            long initialDelay = 0;
            // fUpdateFuture is never set back to null, so only the very first scheduling waits a
            // full period.
            if (fUpdateFuture == null) {
                initialDelay = fUpdateFrequency.getDelay();
            }
            // UPDATE_NEVER is excluded above; a zero delay would make scheduleWithFixedDelay throw
            // IllegalArgumentException.
            fUpdateFuture = fUpdateScheduledExecutorService.scheduleWithFixedDelay(fScheduledUpdateTask,
                                                                                   initialDelay,
                                                                                   fUpdateFrequency.getDelay(),
                                                                                   TimeUnit.MILLISECONDS);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: New future created.");
        }
    }

    /**
     * This method is called each time an update starts.
     * Out of the EDT so outsource to an EDT method if appropriate.
     */
    public void updateStarted() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateStarted.");
        // The update has started so reset the completed flag; it will be set in the callbacks for finish/cancel.
        fUpdateCompletedFlag.set(false);

        // These callbacks may arrive on any thread, and Swing components are only touched on the
        // EDT.
        if (SwingUtilities.isEventDispatchThread()) {
            startUpdatingState();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    startUpdatingState();
                }
            });
        }
    }

    /**
     * This method is called each time an update has finished.
     * Out of the EDT so outsource to an EDT method if appropriate.
     */
    public void updateFinished() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateFinished.");
        // Set the completed flag (which will then unblock the operation).
        fUpdateCompletedFlag.set(true);
        fLastUpdated = new Date();

        if (SwingUtilities.isEventDispatchThread()) {
            finishUpdatingState();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    finishUpdatingState();
                }
            });
        }
    }

    /**
     * This is called if the update is canceled.
     * Out thread so outsource to EDT if appropriate.
     * We need to trigger fUpdateCompletedFlag so that we don't block forever.
     */
    public void updateCanceled() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateCanceled.");
        fUpdateCompletedFlag.set(true);

        if (SwingUtilities.isEventDispatchThread()) {
            cancelUpdatingState();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    cancelUpdatingState();
                }
            });
        }
    }

    private void startUpdatingState() {
        fLastUpdatedLabel.setText(sRes.getString("updatepanel.updating.label"));
        fLastUpdatedLabel.setIcon(ParallelIcon.BUSY.getIcon());
        fUpdateComboBox.setEnabled(false);
        fUpdateButton.setEnabled(false);
    }

    private void finishUpdatingState() {
        // fLastUpdated is null if no update has finished yet, so the label is left empty.
        if (fLastUpdated != null) {
            fLastUpdatedLabel.setText(MessageFormat.format(sRes.getString("updatepanel.lastupdated.label"),
                                                           fLastUpdated.toString()));
        } else {
            fLastUpdatedLabel.setText("");
        }
        fLastUpdatedLabel.setIcon(null);
        fUpdateComboBox.setEnabled(true);
        fUpdateButton.setEnabled(true);
    }

    private void cancelUpdatingState() {
        if (fLastUpdated != null) {
            fLastUpdatedLabel.setText(MessageFormat.format(sRes.getString("updatepanel.lastupdated.label"),
                                                           fLastUpdated.toString()));
        } else {
            fLastUpdatedLabel.setText("");
        }
        fLastUpdatedLabel.setIcon(null);
        fUpdateComboBox.setEnabled(true);
        fUpdateButton.setEnabled(true);
    }

    public void startAutoUpdating() {
        // Setup the combo box item without triggering it's listeners.
        final ActionListener[] actionListeners = fUpdateComboBox.getActionListeners();
        // Listeners are detached so that setSelectedItem does not call setUpdateFrequency and
        // schedule twice.
        for (ActionListener al : actionListeners) {
            fUpdateComboBox.removeActionListener(al);
        }
        fUpdateComboBox.setSelectedItem(fUpdateFrequency);
        for (ActionListener al : actionListeners) {
            fUpdateComboBox.addActionListener(al);
        }

        // Schedule an update for the current duration.
        scheduleUpdateFuture();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Start Auto Update.");
    }

    public void stopAutoUpdating() {
        // Cancel the scheduled update and show "never" in the view
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Stop Auto Update.");
        if (fUpdateFuture != null) {
            // The combo then shows "never", but fUpdateFrequency keeps its value for the next
            // startAutoUpdating.
            fUpdateFuture.cancel(true);
        }
        // Setup the combo box item without triggering it's listeners
        final ActionListener[] actionListeners = fUpdateComboBox.getActionListeners();
        for (ActionListener al : actionListeners) {
            fUpdateComboBox.removeActionListener(al);
        }
        fUpdateComboBox.setSelectedItem(UpdateFrequency.UPDATE_NEVER);
        for (ActionListener al : actionListeners) {
            fUpdateComboBox.addActionListener(al);
        }
    }

    /**
     * Delays are in milliseconds. For example, 15 * 60 * 1000 = 900000. The toString text is what
     * the combo box shows.
     */
    public enum UpdateFrequency {
        UPDATE_NEVER(0l, "updatepanel.combobox.never"),
        UPDATE_EVERY_1MIN(1 * 60 * 1000l, "updatepanel.combobox.every1min"),
        UPDATE_EVERY_5MIN(5 * 60 * 1000l, "updatepanel.combobox.every5mins"),
        UPDATE_EVERY_15MIN(15 * 60 * 1000l, "updatepanel.combobox.every15mins"),
        UPDATE_EVERY_30MIN(30 * 60 * 1000l, "updatepanel.combobox.every30mins"),
        UPDATE_EVERY_1HR(60 * 60 * 1000l, "updatepanel.combobox.every1hr");

        private final long fDelay;
        private final String fDisplayString;

        private UpdateFrequency(long delay, String displayStringKey) {
            fDelay = delay;
            // Resolved once when the enum is initialised. A missing key fails enum initialisation.
            fDisplayString = sRes.getString(displayStringKey);
        }

        public String toString() {
            return fDisplayString;
        }

        public long getDelay() {
            return fDelay;
        }
    }
}
