/*
 * Stand-in for the host's code editor interface: where its document is stored.
 */
package com.mathworks.matlab.api.editor;

import com.mathworks.widgets.datamodel.StorageLocation;

public interface Editor {
    StorageLocation getStorageLocation();
}
