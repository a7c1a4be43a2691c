/*
 * Payload of RENDER_DETAIL messages that names which add-on detail page to show; version is null
 * when only an identifier is given.
 */
package com.mathworks.addons.launchers;

import org.jetbrains.annotations.NotNull;

public class ManagerDetailPageMetadata {

    private String identifier;
    private String version;

    public ManagerDetailPageMetadata(@NotNull final String identifier, final String version) {
        this.identifier = identifier;
        this.version = version;
    }

    public ManagerDetailPageMetadata(@NotNull final String identifier) {
        this(identifier, null);
    }

}
