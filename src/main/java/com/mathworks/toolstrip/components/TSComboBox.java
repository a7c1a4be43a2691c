/*
 * Toolstrip combo box that gets its mnemonic from outside through setMnemonic instead of parsing
 * text. While a mnemonic is set, it yields a Mnemonic drawn at the bottom-left corner and a
 * provider whose select does nothing except report success with this combo box as the result. Both
 * return null while no mnemonic is set. It lays out only horizontally at its preferred width, and
 * it groups only with other combo boxes and text fields.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripComboBoxUI;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class TSComboBox extends MJComboBox implements TSComponent, HasMnemonic, AcceptsMnemonic {
    protected String fMnemonic;

    public TSComboBox() { }
    public TSComboBox(ComboBoxModel comboBoxModel) { super(comboBoxModel); }
    public TSComboBox(Object[] objects) { super(objects); }
    public TSComboBox(Vector vector) { super(vector); }

    @Override
    public void updateUI() {
        super_updateUI();
    }

    /**
     * Each call registers new resize and selection listeners, as well as the safety and escape
     * handling.
     */
    protected void doDefaultSetup() {
        addSafetyListeners();
        installEscapeListener();

        addComponentListener(createResizeListener());
        addItemListener(createSelectionListener());
    }

    /*======================================= TSComponent methods =======================================*/

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        // Only horizontal placement is offered.
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        // Width is the preferred size width for every mode, and the height hint plays no part.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent tsComponent) {
        // Grouping is narrower than for the button types, which accept any AbstractButton.
        return (tsComponent instanceof TSComboBox) || (tsComponent instanceof  TSTextField);
    }

    /*===================================================================================================*/

    @Override
    public ToolstripComboBoxUI getUI() {
        return (ToolstripComboBoxUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ComboBoxUI";
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }

    @Override
    public String getMnemonic() {
        return fMnemonic;
    }

    @Override
    public void setMnemonic(String mnemonic) {
        // Passing null clears the mnemonic, and with it the component mnemonic and the provider.
        fMnemonic = mnemonic;
    }

    @Override
    public Mnemonic getComponentMnemonic() {
        // A new Mnemonic is built on each call, and it reads fMnemonic on demand.
        return fMnemonic == null ? null : new Mnemonic() {
            @Override
            @NotNull
            public String getMnemonic() {
                return fMnemonic;
            }

            @Override
            @NotNull
            public Point getLocationOnComponent() {
                // Point(0, height) is the bottom-left corner of the component, for example (0, 24)
                // for a box 24 pixels high.
                return new Point(0, getHeight());
            }

            @Override
            @NotNull
            public JComponent getComponent() {
                return TSComboBox.this;
            }
        };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        // Activation performs no action; select runs the empty execute and then returns a success
        // status carrying this combo box.
        return fMnemonic == null ? null : new ComponentMnemonicsProvider(this) {
            @Override
            protected void execute() {
                // Do nothing
            }

            @NotNull
            @Override
            public Status<Component> select(@NotNull MnemonicPath path) {
                execute();
                return new Status.Success<Component>(TSComboBox.this);
            }
        };
    }
}
