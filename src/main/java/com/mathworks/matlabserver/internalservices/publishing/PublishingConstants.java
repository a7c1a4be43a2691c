package com.mathworks.matlabserver.internalservices.publishing;

/**
 * This class acts as a placeholder for the publishing constants.
 */
public final class PublishingConstants {
    /**
     * Default name for the publication folder in user file space.
     */
    public static final String PUBLISHED_FOLDER_NAME = "Published";

    /**
     * Private constructor for this class
     */
    private PublishingConstants() {
    }
}
