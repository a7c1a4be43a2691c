/*
 * Builds an error dialog on top of HTMLMessageDialog with a single OK choice whose value is null,
 * so the dialog yields no meaningful result. The shorter constructors supply the desktop main
 * frame as parent and a localized title, then chain down to the three-argument constructor.
 */
package com.mathworks.toolbox.shared.computils.exceptions;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.resources.ExceptionResources;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class ErrorDialog extends HTMLMessageDialog<Void>
{
    public ErrorDialog(final String message)
    {
        this(message, MatlabDesktopServices.getDesktop().getMainFrame());
    }

    public ErrorDialog(final String message, final Component parent)
    {
        this(ExceptionResources.getString("ui.error.dialog.title"), message, parent);
    }

    public ErrorDialog(final String dialogTitle, final String message, final Component parent)
    {
        super(dialogTitle, message, Type.ERROR, createChoiceMap(), null, parent);
        setName("ExceptionDialog");
    }

    /**
     * The key is the localized OK label; a Void value can only be null.
     */
    private static Map<String, Void> createChoiceMap()
    {
        final Map<String, Void> map = new HashMap<String, Void>();
        String str = ExceptionResources.getString("ui.button.ok");
        map.put(str, null);
        return map;
    }
}
