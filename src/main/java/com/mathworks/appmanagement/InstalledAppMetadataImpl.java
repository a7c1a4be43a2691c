/*
 * Passes the property map to AppMetadataImpl and keeps the installed folder next to it, so an
 * installed app answers both kinds of query.
 */
package com.mathworks.appmanagement;

import java.io.File;
import java.util.Map;

final class InstalledAppMetadataImpl extends AppMetadataImpl implements InstalledAppMetadata {
    private final File installedFolder;

    InstalledAppMetadataImpl(Map<String, Object> infoMap, File installedFolder) {
        super(infoMap);
        this.installedFolder = installedFolder;
    }

    @Override
    public File getInstalledFolder() {
        return installedFolder;
    }
}
