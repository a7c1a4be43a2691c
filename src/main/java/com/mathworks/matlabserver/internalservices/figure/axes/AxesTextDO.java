/*
 * A serializable type with no fields. equals and hashCode are not overridden, so instances compare
 * by identity.
 */
package com.mathworks.matlabserver.internalservices.figure.axes;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * A text of an axes, such as a label.
 */
@ExposeClass
public class AxesTextDO implements Serializable {

    private static final long serialVersionUID = 1L;
}
