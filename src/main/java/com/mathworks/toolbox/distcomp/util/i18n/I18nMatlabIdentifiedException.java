package com.mathworks.toolbox.distcomp.util.i18n;

/**
 * An {@link Exception} that is MATLAB identified and can i18n its
 * messages.
 */
public interface I18nMatlabIdentifiedException extends HasI18nMatlabIdentifiedMessage {
}
