package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;
import com.mathworks.util.Disposer;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Button whose model is always exactly a DropDownButtonModel. Its popup listener can be set
 * directly or taken from an action's POPUP_LISTENER_KEY value.
 */
public class TSDropDownButton extends TSButton {
    public static final String POPUP_LISTENER_KEY = "PopupListener";
    public static final String POPUP_COMPONENT_KEY = "PopupComponent";

    private PopupListener fPopupListenerFromAction;

    /**
     * Default constructor
     */
    public TSDropDownButton() {
        init();
    }

    /**
     * Creates a drop down button with the specified {@code action}.
     */
    public TSDropDownButton(Action action) {
        super(action);
        // Every constructor forwards mouse events to the popup component.
        init();
    }

    /**
     * Creates a drop down button with the specified {@code icon}.
     */
    public TSDropDownButton(Icon icon) {
        super(icon);
        init();
    }

    /**
     * Creates a drop down button with the specified {@code text}.
     */
    public TSDropDownButton(String text) {
        super(text);
        init();
    }

    /**
     * Creates a drop down button with the specified {@code text} and {@code icon}.
     */
    public TSDropDownButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    private void init() {
        // One listener object handles both motion and button events. Only releases and drags are
        // forwarded.
        PopupComponentMouseListener listener = new PopupComponentMouseListener(this);
        addMouseMotionListener(listener);
        addMouseListener(listener);
    }

    /**
     * Returns the {@link PopupListener} associated with this button.
     *
     * @return Listener whose callback method will be called when the button is pressed.
     */
    public PopupListener getPopupListener() {
        // The listener is stored on the model, so a model installed later through setModel has its
        // own listener.
        return getModel().getPopupListener();
    }

    /**
     * Configures the dropdown button to perform the operation from the given {@code listener}.
     *
     * @see PopupListener
     *
     * @return this object (for chaining).
     */
    public TSDropDownButton setPopupListener(PopupListener listener) {
        // Setting a listener also clears the model's armed and pressed state.
        getModel().setPopupListener(listener);
        return this;
    }

    @Override
    protected ButtonMnemonicsProvider createProvider() {
        return new DropDownButtonMnemonicsProvider();
    }

    /**
     * Mnemonics provider for dropdown buttons.
     */
    public class DropDownButtonMnemonicsProvider extends ButtonMnemonicsProvider {
        /**
         * Reports failure when no popup listener is set, even though execute has already run.
         */
        @NotNull
        @Override
        public Status<Component> select(@NotNull MnemonicPath path) {
            // Selecting executes the dropdown
            execute();
            // Fail if there is no popup listener
            return (getPopupListener() != null) ? new Status.Success<Component>()
                                                : new Status.Fail<Component>();
        }

        /**
         * Disposes any overlay stored under the "popup.overlay" client property. The result is
         * always success.
         */
        @Override
        public Status<Component> cancel(@NotNull MnemonicPath path) {
            // Don't leave traversal overlays hanging around when canceled
            Overlay overlay = (Overlay) getClientProperty("popup.overlay");
            if (overlay != null ) {
                Disposer.dispose(overlay);
            }
            return new Status.Success<Component>();
        }
    }

    /**
     * Any model whose exact class is not DropDownButtonModel, subclasses included, is replaced by
     * a new one, and its state is lost. A null model throws NullPointerException from getClass.
     */
    @Override
    public void setModel(ButtonModel model) {
        // Model must be dropdown model
        model = (model.getClass() != DropDownButtonModel.class) ? new DropDownButtonModel()
                                                                : model;
        superSetModel(model);
    }

    /**
     * Lets TSSplitButton apply its own model rule and bypass the one in this class.
     */
    protected void superSetModel(ButtonModel model) {
        super.setModel(model);
    }

    @Override
    public DropDownButtonModel getModel() {
        // The cast holds because setModel only ever installs a DropDownButtonModel.
        return (DropDownButtonModel) super.getModel();
    }

    @Override
    public ToolstripButtonUI getUI() {
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.DropDownButtonUI";
    }

    @Override
    public void setAction(Action action) {
        // A listener set directly through setPopupListener survives a change of action only if
        // neither the old nor the new action supplies one.
        super.setAction(action);
        // Handle installed popup listeners for actions - if an action
        // we were previously using has a popupListener, remove it
        if (fPopupListenerFromAction != null) {
            // Remove popup listener if it has been set
            setPopupListener(null);
            fPopupListenerFromAction = null;
        }
        // Install new popup listener
        if (action != null) {
            // Grab popup listener for new action
            fPopupListenerFromAction = (PopupListener) action.getValue(POPUP_LISTENER_KEY);
            // The value under POPUP_LISTENER_KEY must be a PopupListener or null; any other type
            // makes the cast throw ClassCastException.
            if (fPopupListenerFromAction != null) {
                // Install new popup listener
                setPopupListener(fPopupListenerFromAction);
            }
        }
    }

    /**
     * Sends releases and drags that begin on the button to the component stored under
     * POPUP_COMPONENT_KEY, so a press on the button can be finished over the popup.
     */
    private class PopupComponentMouseListener implements MouseMotionListener, MouseListener {
        private TSDropDownButton fTSDB;

        private PopupComponentMouseListener(TSDropDownButton button) {
            fTSDB = button;
        }

        public void mouseClicked(MouseEvent mouseEvent) { }

        public void mousePressed(MouseEvent mouseEvent) { }

        public void mouseReleased(MouseEvent mouseEvent) {
            dispatchEvent(mouseEvent);
        }

        public void mouseEntered(MouseEvent mouseEvent) { }

        public void mouseExited(MouseEvent mouseEvent) { }

        public void mouseDragged(MouseEvent mouseEvent) {
            dispatchEvent(mouseEvent);
        }

        public void mouseMoved(MouseEvent mouseEvent) {
        }

        private void dispatchEvent(MouseEvent mouseEvent) {
            Object component = getClientProperty(POPUP_COMPONENT_KEY);
            if (component instanceof JComponent) {
                MouseEvent e = SwingUtilities.convertMouseEvent(fTSDB, mouseEvent, (JComponent) component);
                // The event is converted into popup coordinates and dispatched only when its point
                // lies inside the popup; other events are dropped.
                if(((JComponent) component).contains(e.getPoint())) {
                    ((JComponent) component).dispatchEvent(e);
                }
            }
        }
    }
}
