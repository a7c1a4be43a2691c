/*
 * Abstract base for Accessor failures, both an MJSException and an I18nMatlabIdentifiedException;
 * its protected constructors mean only subclasses create it, optionally with a cause.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

public abstract class AccessorException extends MJSException
    implements I18nMatlabIdentifiedException {

    protected AccessorException() {
        super();
    }

    protected AccessorException(final Throwable cause) {
        super(cause);
    }

}
