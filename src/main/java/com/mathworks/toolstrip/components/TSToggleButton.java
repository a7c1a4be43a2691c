package com.mathworks.toolstrip.components;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Toggle button component in a Toolstrip
 * and methods specific to Toolstrip buttons.
 *
 * @see javax.swing.JComponent
 * @see TSButton
 */
public class TSToggleButton extends MJToggleButton implements HasMnemonic, TSComponent {
    /**
     * Property name fired by setOrientation; listeners see the old and new ButtonOrientation
     * values.
     */
    public static final String BUTTON_ORIENTATION_PROPERTY = "buttonOrientation"; //NON-NLS
    private ButtonOrientation fOrientation = ButtonOrientation.AUTO;
    /**
     * Has no initializer, so a value assigned by setText while a superclass constructor runs is
     * not reset once that constructor returns.
     */
    private String fMnemonic;

    public TSToggleButton() {
        super();
    }

    /**
     * Constructs a TSToggleButton using the specified Action.
     *
     * @param action the Action to be used to configure the button
     */
    public TSToggleButton(final Action action) {
        super(action);
    }

    /**
     * Constructs a TSToggleButton using the specified icon.
     *
     * @param icon the image to use as the button's icon
     */
    public TSToggleButton(final Icon icon) {
        super(icon);
    }

    /**
     * Constructs a TSToggleButton using the specified name of the button.
     *
     * @param name the name of the button
     */
    public TSToggleButton(final String name) {
        super(name);
    }

    /**
     * Constructs a TSToggleButton using the specified name of the button and
     * icon.
     *
     * @param name the name of the button
     * @param icon the image to use for the button's icon
     */
    public TSToggleButton(final String name,
                          final Icon icon) {
        super(name, icon);
    }

    /**
     * Constructs a TSToggleButton using the specified icon and selection state.
     *
     * @param icon      the image to use for the button's icon
     * @param isChecked the selection state of the toggle button
     */
    public TSToggleButton(final Icon icon,
                          final boolean isChecked) {
        super(icon, isChecked);
    }

    /**
     * Constructs a TSToggleButton using the specified name of the button and
     * selection state.
     *
     * @param name      the name of the button
     * @param isChecked the selection state of the toggle button
     */
    public TSToggleButton(final String name,
                          final boolean isChecked) {
        super(name, isChecked);
    }

    /**
     * Constructs a TSToggleButton using the specified name of the button, icon, and selection state.
     *
     * @param name      the name of the button
     * @param icon      the image to use for the button's icon
     * @param isChecked the selection state of the toggle button
     */
    public TSToggleButton(final String name,
                          final Icon icon,
                          final boolean isChecked) {
        super(name, icon, isChecked);
    }

    /**
     * <p>Returns the preferred orientation of the button label.
     *
     * @return the preferred orientation of this button
     */
    public ButtonOrientation getOrientation() {
        return fOrientation;
    }

    /**
     * Set the preferred orientation of the button label.
     *
     * @param orientation The preferred button orientation
     * @return this instance, to facilitate chaining
     */
    public TSToggleButton setOrientation(final ButtonOrientation orientation) {
        // A null orientation fails here with NullPointerException, before any state changes.
        Preconditions.checkNotNull(orientation, "Orientation cannot be null"); //NON-NLS
        ButtonOrientation oldOrientation = fOrientation;
        fOrientation = orientation;
        // Fires only on a real change, so setting the same orientation twice notifies nobody.
        if (oldOrientation != orientation) {
            firePropertyChange(BUTTON_ORIENTATION_PROPERTY, oldOrientation, orientation);
        }
        return this;
    }

    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        LayoutMode layoutMode;
        // AUTO, the default, falls to the default branch and allows both vertical and horizontal
        // layouts.
        switch (getOrientation()) {
            case VERTICAL:
                layoutMode = LayoutMode.VERTICAL_ONLY_CAPABILITIES;
                break;
            case HORIZONTAL:
                layoutMode = LayoutMode.HORIZONTAL_NO_LABELS_CAPABILITIES;
                break;
            default:
                layoutMode = LayoutMode.VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES;
        }
        return layoutMode;
    }

    /**
     * Returns the preferred width of the TSToggleButton when
     * arranged in container according to given {@code layoutMode}.
     *
     * @param layoutMode             the mode for which preferred width is requested
     * @param maxPermissibleWidth the maximum width in which component is expected to be assigned
     * @return the preferred Width
     */
    public int getPreferredWidth(@NotNull final LayoutMode layoutMode,
                                 final int maxPermissibleWidth) {
        return getUI().getPreferredWidth(this, layoutMode);
    }

    /**
     * Returns whether this component can be grouped with the passed-in {@code
     * otherComponent}.
     * <p>TSToggleButton can be grouped with all subclasses of {@code AbstractButton}.
     *
     * @param otherComponent {@code NotNull}
     * @return true if this component can be grouped with {@code
     * otherComponent}
     */
    public boolean canBeGroupedWith(@NotNull final TSComponent otherComponent) {
        // Any AbstractButton qualifies, so toggle buttons group with plain buttons as well as each
        // other.
        return otherComponent instanceof AbstractButton;
    }

    /**
     * {@inheritDoc}
     */
    public void setText(final String label) {
        // With auto mnemonics on, the label is split: element 0 is the displayed text and element
        // 1 the mnemonic. A null label, or auto mnemonics off, leaves fMnemonic unchanged.
        if (isAutoMnemonicEnabled() && label != null) {
            String[] textItems = LAFUtil.parseMnemonic(label);
            super.setText(textItems[0]);
            fMnemonic = textItems[1];
            // The unsplit label is kept so getHiddenLabelTip can parse it again when the text is
            // hidden.
            fOriginalString = label;
        } else {
            super.setText(label);
        }
    }

    public String getButtonMnemonic() {
        return fMnemonic;
    }

    public void setButtonMnemonic(final String mnemonic) {
        fMnemonic = mnemonic;
    }

    public Mnemonic getComponentMnemonic() {
        // Returns null when there is no mnemonic. The anonymous Mnemonic reads fMnemonic and the
        // location each time it is asked, not once when it is created.
        return fMnemonic == null ? null : (new Mnemonic() {
            @NotNull
            public String getMnemonic() {
                return fMnemonic;
            }

            @NotNull
            public Point getLocationOnComponent() {
                return TSUtil.getMnemonicLocation(TSToggleButton.this, getOrientation());
            }

            @NotNull
            public JComponent getComponent() {
                return TSToggleButton.this;
            }
        });
    }

    public ToolstripButtonUI getUI() {
        // Throws ClassCastException if the UI installed for this class ID is not a
        // ToolstripButtonUI.
        return (ToolstripButtonUI) ui;
    }

    public String getUIClassID() {
        // Key used to look up the UI delegate in the look-and-feel defaults.
        return "Toolstrip.ToggleButtonUI"; //NON-NLS
    }

    /**
     * Overridden empty without calling super, so the superclass setup hook does nothing for this
     * button.
     */
    protected void doCustomSetup() {
    }

    /**
     * {@inheritDoc}
     */
    public boolean isFocusTraversable() {
        return super_isFocusTraversable();
    }

    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }

    public MnemonicsProvider getMnemonicsProvider() {
        // No mnemonic means no provider. Otherwise each call builds a new provider through the
        // overridable createProvider.
        return (fMnemonic == null) ? null : createProvider();
    }

    protected ButtonMnemonicsProvider createProvider() {
        return new ButtonMnemonicsProvider();
    }

    public class ButtonMnemonicsProvider extends ComponentMnemonicsProvider {
        public ButtonMnemonicsProvider() {
            super(TSToggleButton.this);
        }

        protected void execute() {
            // Goes through TSUtil so a key-triggered click is deferred to the event queue.
            TSUtil.clickButton(TSToggleButton.this);
        }
    }

    @Override
    public String getToolTipText() {
        // Both tooltip overloads share this check so Swing shows the same text whichever one it
        // calls.
        String tip = getHiddenLabelTip();
        return tip != null ? tip : super.getToolTipText();
    }

    @Override
    public String getToolTipText(final MouseEvent event) {
        String tip = getHiddenLabelTip();
        return tip != null ? tip : super.getToolTipText(event);
    }

    private String getHiddenLabelTip() {
        // The hidden-label tip is produced only while text is hidden and setText stored a
        // non-empty original label. fOriginalString is assigned only on the auto-mnemonic path.
        if (!fTextHidden || fOriginalString == null || fOriginalString.length() <= 0) {
            return null;
        }
        String tip = LAFUtil.parseMnemonic(fOriginalString)[0];
        Action action = getAction();
        // The shortcut is appended only for ExtendedAction; other actions get the bare label.
        return action instanceof ExtendedAction ? KeyStrokeUtils.appendShortcut(tip, (ExtendedAction) action) : tip;
    }
}
