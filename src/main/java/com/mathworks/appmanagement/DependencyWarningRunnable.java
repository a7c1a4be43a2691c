/*
 * Builds a readable list of the products an app needs but lacks and asks whether to install the
 * app anyway. The answer goes into a shared AtomicInteger for another thread to read.
 */
package com.mathworks.appmanagement;

import com.mathworks.appmanagement.resources.ResourceKey;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

/**
 * Names the missing products and asks whether to install the app anyway; the chosen option goes
 * into returnValue.
 */
final class DependencyWarningRunnable implements Runnable {
    private final Component parent;
    private final AtomicInteger returnValue;
    private final AppMetadata metadata;
    private final ProductDependency[] missingDependencies;

    DependencyWarningRunnable(Component parent, AtomicInteger returnValue, AppMetadata metadata,
                              ProductDependency[] missingDependencies) {
        this.parent = parent;
        this.returnValue = returnValue;
        this.metadata = metadata;
        this.missingDependencies = missingDependencies;
    }

    @Override
    public void run() {
        // Each product becomes "name version" and the entries are joined with a comma and a space,
        // so products A 1.0 and B 2.1 give "A 1.0, B 2.1"; an empty array gives an empty string.
        final List<String> names = new ArrayList<String>();
        for (ProductDependency dependency : missingDependencies) {
            names.add(dependency.getName() + " " + dependency.getVersion());
        }
        returnValue.set(MJOptionPane.showConfirmDialog(parent,
                ResourceKey.DEPENDENCY_WARNING.getString(metadata.getName(), String.join(", ", names)),
                ResourceKey.CONFIRM_TITLE.getString(), JOptionPane.YES_NO_OPTION));
    }
}
