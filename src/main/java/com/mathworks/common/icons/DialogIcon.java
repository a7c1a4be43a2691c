package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * Enumeration of the icons of message dialogs
 */
public enum DialogIcon implements IconContainer
{
    ERROR("error_16"),
    WARNING("warning_16"),
    INFO("info_16");

    private final String fName;

    private DialogIcon(String name)
    {
        fName = name;
    }

    @Override
    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.getIcon(fName);
    }
}
