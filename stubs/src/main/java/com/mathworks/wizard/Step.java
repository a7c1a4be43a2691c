/*
 * Stand-in for the installer wizard's step: a panel that the user goes through, or a command; a
 * step that fails stops the wizard.
 */
package com.mathworks.wizard;

import java.util.function.BooleanSupplier;

public class Step {
    private final String fName;
    private final BooleanSupplier fAction;

    public Step(String name, BooleanSupplier action) {
        fName = name;
        fAction = action;
    }

    /** Runs the step: false when it stops the wizard. */
    public boolean run() {
        System.out.println("[installer] " + fName);
        return fAction.getAsBoolean();
    }

    @Override
    public String toString() {
        return fName;
    }
}
