/*
 * Shows modal error and information messages through MJOptionPane.
 */
package com.mathworks.appmanagement;

import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal messages about app management.
 */
final class AppManagementDialogUtil {
    private AppManagementDialogUtil() {
    }

    /**
     * Parameters come as title, message, parent, the reverse of showMessageDialog's order, so call
     * sites must follow this order.
     */
    static void showErrorDialog(String title, String message, Component parent) {
        MJOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    static void showInformationDialog(String title, String message, Component parent) {
        MJOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
