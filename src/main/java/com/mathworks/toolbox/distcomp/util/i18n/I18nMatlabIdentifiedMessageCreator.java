package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.util.MatlabIdentified;

/**
 * Creates i18n'ed messages.
 */
public interface I18nMatlabIdentifiedMessageCreator extends BundleKey, MatlabIdentified {
    /**
     * Creates a message in English.
     */
    String createMessage(final Object ... objects);

    /**
     * Creates a message in the default locale.
     */
    String createLocalizedMessage(final Object ... objects);
}
