/*
 * An IOException subtype, so code that handles I/O failures of an attached file also catches it.
 */
package com.mathworks.toolbox.distcomp.pmode;

import java.io.IOException;

/**
 * The file or folder is already an attached file of this lab.
 */
class DependencyExistsException extends IOException {
    private static final long serialVersionUID = 1L;

    DependencyExistsException(final String message) {
        super(message);
    }
}
