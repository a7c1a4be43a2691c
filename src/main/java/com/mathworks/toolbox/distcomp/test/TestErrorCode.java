package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Enumeration containing error messages for communication tests.
 */
public enum TestErrorCode implements I18nMatlabIdentifiedMessageCreator {

    /**
     * Constant names become part of both the bundle key and the error ID. For example,
     * CommToJMMessage gives key parallel.cluster.jobmanager.CommToJMMessage and ID
     * parallel:cluster:jobmanager:CommToJMMessage, so renaming a constant changes both.
     */
    CommToJMMessage,
    CommFromJMMessage;

    /** Resource bundle name to load message from */
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.test.resources.RES_test";

    /** Prefix for bundle key of enums */
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.jobmanager.";

    /** Prefix for MATLAB error ID */
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:jobmanager:";

    /**
     * {@inheritDoc}
     *
     * @see I18nMatlabIdentifiedMessageCreator#createMessage(Object...)
     */
    public String createMessage(Object... arguments) {
        // The same false flag is passed here and in createLocalizedMessage, so plain and localized
        // text are built the same way.
        return MessageGenerator.createMessage(this,
                                              false,
                                              arguments);
    }

    /**
     * {@inheritDoc}
     *
     * @see I18nMatlabIdentifiedMessageCreator#createLocalizedMessage(Object...)
     */
    public String createLocalizedMessage(Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this,
                                                       false,
                                                       arguments);
    }

    /**
     * {@inheritDoc}
     *
     * @see I18nMatlabIdentifiedMessageCreator#getResourceBundleName()
     */
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    /**
     * {@inheritDoc}
     *
     * @see I18nMatlabIdentifiedMessageCreator#getBundleKey()
     */
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    /**
     * {@inheritDoc}
     *
     * @see I18nMatlabIdentifiedMessageCreator#getMessageID()
     */
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + name();
    }
}
