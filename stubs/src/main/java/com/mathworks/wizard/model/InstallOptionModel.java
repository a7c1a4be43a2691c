/*
 * Stand-in for the installer wizard's models: whether an install option is chosen.
 */
package com.mathworks.wizard.model;

public class InstallOptionModel extends ModelImpl<Boolean> {
    public InstallOptionModel() {
        super(false);
    }

    public void setSelected(boolean selected) {
        set(selected);
    }
}
