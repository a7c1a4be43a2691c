/*
 * Names the shared file type icons, each loaded through IconEnumerationUtils as a .png from the
 * shared folder on every getIcon call.
 */
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * Enumeration of the icons of file types
 */
public enum FileTypeIcon implements IconContainer
{
    DOCUMENT("document"),
    FOLDER("folder"),
    M_FILE("file_m");

    private final String fName;

    private FileTypeIcon(String name)
    {
        fName = name;
    }

    @Override
    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.getIcon(fName);
    }
}
