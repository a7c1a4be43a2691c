/*
 * Key for the open-file event map: FULL_FILE_PATH maps to "absoluteFilePath".
 */
package com.mathworks.addons.action;

public enum OpenFileFields {
    FULL_FILE_PATH {
        public String toString() {
            return "absoluteFilePath";
        }
    };

    private OpenFileFields() {
    }
}
