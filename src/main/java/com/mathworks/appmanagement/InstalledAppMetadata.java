/*
 * App metadata extended with the folder where the installed app's code lives.
 */
package com.mathworks.appmanagement;

import java.io.File;

/**
 * The metadata of an installed app, with the folder that holds its code.
 */
public interface InstalledAppMetadata extends AppMetadata {
    File getInstalledFolder();
}
