package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Utility methods for displaying message dialogs whose HTML hyperlinks
 * are opened with the MATLAB <code>web</code> command, run through a
 * <code>MatlabWorker</code>.
 */
public final class MessageDialogs {
    private static final String MATLAB_WEB_CMD = "web";
    private static final int NO_OUTPUTS = 0;
    private static final boolean HIDE_MATLAB_OUTPUT = false;

    private static final boolean HIDE_CONTEXT_MENU = false;

    private static final String ACCESSIBLE_NAME_LABEL = "OptionPane.label";

    // Name of the dialog consumed by the QE framework, and name of the pane displayed in the dialog.
    private static final String QE_NAME_LABEL = "OptionPane.label";
    private static final String QE_NAME_DIALOG = "MJOptionPaneDialog";
    private static final String QE_NAME_PANE = "ErrorPane";

    private static final int PREFERRED_HEIGHT = ResolutionUtils.scaleSize(600);
    private static final int MAX_CHARACTERS_PER_LINE = 100;

    private MessageDialogs() {
    }

    private static final String HTML_HYPERLINK_SPECIFIER = "<a href";

    /**
     * Displays a modal error dialog with the given title and message. If the
     * message contains HTML hyperlinks, they are shown as links and clicking
     * one closes the dialog and launches the <code>web</code> command in
     * MATLAB; such a message is constrained to maximumPreferredWidth if it is
     * wider than that.
     *
     * @param owner the owner frame of the dialog
     * @param input_title the dialog title
     * @param input_message the message to display
     * @param maximumPreferredWidth the maximum width of a hyperlinked message
     */
    public static void showMessageDialogWithLinks(final Frame owner, final String input_title, final String input_message, final int maximumPreferredWidth) {
        // All Swing work is deferred to the event dispatch thread, so this method returns at once
        // from any thread. The modal setVisible call blocks only inside this runnable.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JDialog dialog = new JDialog(owner, input_title);
                dialog.setName(QE_NAME_DIALOG);
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                final Object displayedContent;
                // Links are detected by a plain substring match on "<a href". Any other message is
                // passed as a String and wrapped by the pane at MAX_CHARACTERS_PER_LINE.
                if (input_message.contains(HTML_HYPERLINK_SPECIFIER)) {
                    final HyperlinkTextLabel label = new HyperlinkTextLabel(
                            input_message,
                            new HyperlinkTextLabel.HyperlinkHandler() {
                                public void processHyperlink(final String hrefText) {
                                    // The dialog is closed first. The web command then runs later
                                    // on the MATLAB thread, with zero outputs requested.
                                    dialog.dispose();
                                    new MatlabWorker() {
                                        public Object runOnMatlabThread() throws Exception {
                                            return feval(MATLAB_WEB_CMD, new Object[] {hrefText}, NO_OUTPUTS, HIDE_MATLAB_OUTPUT);
                                        }

                                        // No output is requested, so nothing comes back to handle
                                        // on the event dispatch thread.
                                        public void runOnAWTEventDispatchThread(final Object retVal) {
                                            //empty
                                        }
                                    }.start();
                                }
                            },
                            HIDE_CONTEXT_MENU,
                            ACCESSIBLE_NAME_LABEL,
                            ACCESSIBLE_NAME_LABEL);

                    final JComponent labelComponent = label.getComponent();
                    displayedContent = labelComponent;
                    // The label is constrained only when it is wider than maximumPreferredWidth.
                    // Its height is then set to PREFERRED_HEIGHT, which is 600 passed through
                    // ResolutionUtils.scaleSize.
                    if (labelComponent.getPreferredSize().getWidth() > maximumPreferredWidth) {
                        label.constrainSize(maximumPreferredWidth, PREFERRED_HEIGHT);
                    }
                } else {
                    displayedContent = input_message;
                }

                final MJOptionPane pane = new MJOptionPane(displayedContent, MJOptionPane.ERROR_MESSAGE, MJOptionPane.DEFAULT_OPTION) {
                    /**
                     * Force the message to wrap after a specified number of characters.
                     */
                    @Override
                    public int getMaxCharactersPerLineCount() {
                        // Plain-string messages are wrapped after 100 characters per line.
                        return MAX_CHARACTERS_PER_LINE;
                    }
                };

                // For the QE framework, set a name so we click on the main error pane.
                pane.setName(QE_NAME_PANE);

                // Hide the dialog once a value is chosen on the pane.
                dialog.setContentPane(pane);
                pane.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(final PropertyChangeEvent theEvent) {
                        // Only value changes from this pane while the dialog is showing hide it,
                        // for example pressing OK. DISPOSE_ON_CLOSE covers only closing the
                        // window.
                        if (dialog.isVisible() && (theEvent.getSource() == pane)) {
                            if ((MJOptionPane.VALUE_PROPERTY.equals(theEvent.getPropertyName()))) {
                                dialog.setVisible(false);
                            }
                        }
                    }
                });

                dialog.setResizable(false);
                // Modality must be set before setVisible for the call to block.
                dialog.setModal(true);
                // Packing before setLocationRelativeTo gives the final size, so the dialog is
                // placed against the owner correctly.
                dialog.pack();
                dialog.setLocationRelativeTo(owner);
                dialog.setVisible(true);
            }
        });
    }
}
