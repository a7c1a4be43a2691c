package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Generic implementation for a panel that has OK and Cancel (and possibly Help) buttons.
 * Subclasses may customize the buttons by overriding {@link #createButton()}.
 */
public class OkCancelPanel implements ComponentBuilder {
    /** Identifies the OK button. */
    public static final String OK_NAME = "OkButton"; //NON-NLS
    /** Identifies the Cancel button. */
    public static final String CANCEL_NAME = "CancelButton"; //NON-NLS
    /** Identifies the Help button. */
    public static final String HELP_NAME = "HelpButton"; //NON-NLS

    /**
     * These are resource keys passed to CompUtilWidgetResources.getString, not the labels
     * themselves.
     */
    public static final String DEFAULT_OK_STRING = "ok"; //NON-NLS
    public static final String DEFAULT_CANCEL_STRING = "cancel"; //NON-NLS
    public static final String DEFAULT_HELP_STRING = "help"; //NON-NLS

    private final JComponent fComponent;
    /**
     * The order is OK, Cancel, then Help, and this is the order handed to the layout.
     */
    private final Collection<JButton> fButtons = new ArrayList<JButton>();

    /**
     * Creates an OkCancelPanel with the specified {@link java.lang.Runnable}s to execute when
     * the OK and Cancel buttons are clicked.
     *
     * @param ok the action to perform when the OK button is clicked.
     * @param cancel the action to perform when the Cancel button is clicked.
     */
    public OkCancelPanel(Runnable ok, Runnable cancel) {
        this(ok, cancel, CompUtilWidgetResources.getString(DEFAULT_OK_STRING));
    }

    /**
     * Creates an OkCancelPanel with the specified {@link java.lang.Runnable}s to execute when
     * the OK and Cancel buttons are clicked and with an alternate label for the OK button.
     *
     * @param ok the action to perform when the OK button is clicked.
     * @param cancel the action to perform when the Cancel button is clicked.
     * @param okText an alternate label to use for the OK button.
     */
    public OkCancelPanel(Runnable ok, Runnable cancel, String okText) {
        this(ok, cancel, null, okText);
    }

    /**
     * Creates an OkCancelPanel with the specified {@link java.lang.Runnable}s to execute when
     * the OK, Cancel and help buttons are clicked and with an alternate label for the OK button.
     *
     * @param ok the action to perform when the OK button is clicked.
     * @param cancel the action to perform when the Cancel button is clicked.
     * @param help the action to perform when the Help button is clicked.
     * @param okText an alternate label to use for the OK button.
     */
    public OkCancelPanel(Runnable ok, Runnable cancel, Runnable help, String okText) {
        // ok and cancel are not checked for null here. A null runnable fails only when its button
        // is clicked.
        fButtons.add(createButtonFromAction(ok, okText, OK_NAME));
        fButtons.add(createButtonFromAction(cancel, CompUtilWidgetResources.getString(DEFAULT_CANCEL_STRING), CANCEL_NAME));
        if (help != null) {
            fButtons.add(createButtonFromAction(help, CompUtilWidgetResources.getString(DEFAULT_HELP_STRING), HELP_NAME));
        }
        // The panel is built once, so buttons must all be added before this line.
        fComponent = buildUI();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    private JComponent buildUI() {
        return ButtonLayouts.createPanelForDialogBottom(fButtons.toArray(new JButton[fButtons.size()]));
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected JButton createButton() {
        return new MJButton();
    }

    private JButton createButtonFromAction(Runnable runnable, String label, String name) {
        final JButton button = createButton();
        button.setAction(new DefaultButtonAction(label, runnable));
        button.setName(name);
        return button;
    }

    private static class DefaultButtonAction extends MJAbstractAction {
        private final Runnable fRunnable;

        DefaultButtonAction(String label, Runnable runnable) {
            super(label);
            fRunnable = runnable;
        }

        public void	actionPerformed(ActionEvent e) {
            fRunnable.run();
        }
    }
}
