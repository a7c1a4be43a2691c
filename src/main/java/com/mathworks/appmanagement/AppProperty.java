/*
 * Maps each app property to the string key under which it sits in the property map returned by
 * AppMetadata.getInfoMap.
 */
package com.mathworks.appmanagement;

/**
 * The keys of an app's property map, as the packaging library fills it.
 */
public enum AppProperty {
    NAME("name"),
    GUID("guid"),
    VERSION("version"),
    ENTRY_POINT("entryPoint"),
    SUMMARY("summary"),
    DESCRIPTION("description"),
    AUTHOR("authorName"),
    AUTHOR_CONTACT("authorContact"),
    AUTHOR_ORGANIZATION("authorOrganization"),
    AUTHOR_COPYRIGHT_YEAR("authorCopyrightYear"),
    AUTHOR_COPYRIGHT_OWNER("authorCopyrightOwner"),
    PLATFORMS("platforms"),
    DEPENDENCIES("dependencies"),
    APP_ENTRIES("appEntries"),
    RELEASE("createdByRelease"),
    ICON("icon"),
    SCALED_ICONS("scaledIcons"),
    SCREENSHOT("screenshot");

    private final String key;

    AppProperty(String key) {
        this.key = key;
    }

    /**
     * Use this and not name(): AUTHOR's key is authorName and RELEASE's is createdByRelease, so
     * the constant names do not match the map keys.
     */
    public String get() {
        return key;
    }
}
