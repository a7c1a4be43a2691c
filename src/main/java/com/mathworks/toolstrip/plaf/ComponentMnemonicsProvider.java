/*
 * Adapts a single control to the key-tip protocol. Subclasses supply execute. select runs it and
 * reports the control as the result. cancel succeeds without naming any component.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.util.async.Status;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Key tips of a single control: it offers none below itself and runs execute when its own key tip
 * is chosen.
 */
public abstract class ComponentMnemonicsProvider implements MnemonicsProvider {
    private final JComponent fComponent;

    protected ComponentMnemonicsProvider(JComponent component) {
        fComponent = component;
    }

    /** What choosing the control's key tip does. */
    protected abstract void execute();

    public Mnemonics getMnemonics(MnemonicPath path) {
        // An empty set, so choosing this key tip opens no deeper level.
        return new Mnemonics();
    }

    public Status<Component> select(MnemonicPath path) {
        execute();
        // execute runs synchronously and completes before the success is returned.
        return new Status.Success<Component>(fComponent);
    }

    public Status<Component> cancel(MnemonicPath path) {
        return new Status.Success<Component>();
    }

    public boolean isFocusOwner() {
        return fComponent.isFocusOwner();
    }

    public boolean isDefaultFocusOwner() {
        // Never claims to be the default focus owner.
        return false;
    }
}
