package com.mathworks.addons.action;

/**
 * Enum to represent the properties of an add-on being downloaded.
 */
enum DownloadAddonFields {
    /**
     * The toString values are the keys DownloadAction looks up in the event data map.
     */
    ADD_ON_TYPE() {
        @Override
        public String toString() {
            return "addOnType";
        }
    },

    URL() {
        @Override
        public String toString() {
            return "url";
        }
    },
    LOGIN_REQUIRED() {
        @Override
        public String toString() {
            return "loginRequired";
        }
    }

}
