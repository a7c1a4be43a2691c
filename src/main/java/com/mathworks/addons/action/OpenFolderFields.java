/*
 * Keys of the open-folder event map. toString returns the key strings "addOnType" and
 * "identifier".
 */
package com.mathworks.addons.action;

enum OpenFolderFields {
    ADD_ON_TYPE {
        public String toString() {
            return "addOnType";
        }
    },
    IDENTIFIER {
        public String toString() {
            return "identifier";
        }
    };

    private OpenFolderFields() {
    }
}
