package com.mathworks.matlabserver.internalservices.figure.axes;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * A text of an axes, such as a label.
 */
@ExposeClass
public class AxesTextDO {

    private static final long serialVersionUID = 1L;
}
