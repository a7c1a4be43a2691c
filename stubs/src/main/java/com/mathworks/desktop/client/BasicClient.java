/*
 * Stand-in for the desktop host's client framework: a Client whose component is built on first
 * request by createComponent.
 */
package com.mathworks.desktop.client;

import com.mathworks.desktop.attr.DefaultAttributes;

import javax.swing.JComponent;

public abstract class BasicClient extends DefaultAttributes implements Client {
    private final String fName;
    private JComponent fComponent;

    protected BasicClient(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public JComponent getComponent() {
        if (fComponent == null) {
            fComponent = createComponent();
        }
        return fComponent;
    }

    public boolean isComponentCreated() {
        return fComponent != null;
    }

    protected abstract JComponent createComponent();

    /** Lays out and repaints the component once it exists. */
    public void refresh() {
        if (fComponent != null) {
            fComponent.revalidate();
            fComponent.repaint();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + fName + "]";
    }
}
