package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.util.MatlabIdentified;

/**
 * Provides access to a MATLAB specific identifier and i18n'ed messages.
 */
public interface HasI18nMatlabIdentifiedMessage extends MatlabIdentified {
    /**
     * Returns the message in English.
     */
    String getMessage();

    /**
     * Returns the message formatted with the default locale.
     */
    String getLocalizedMessage();
}
