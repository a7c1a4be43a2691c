/*
 * Names the shared message dialog icons. Each getIcon call loads a fresh ImageIcon for a bare name
 * from the shared icon folder and falls back to an empty icon.
 */
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * Enumeration of the icons of message dialogs
 */
public enum DialogIcon implements IconContainer
{
    ERROR("error_16"),
    WARNING("warning_16"),
    INFO("info_16"),
    ERROR_32x32("error_32"),
    INFO_32x32("info_32"),
    WARNING_32x32("warning_32"),
    QUESTION_32x32("question_32");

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
