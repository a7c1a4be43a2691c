/*
 * Holds one static EditorDataServiceImpl; each initialized() call replaces the previous instance
 * without disposing it.
 */
package com.mathworks.matlabserver.editordataservice;

public class EditorDataServiceInitialize {
    private static EditorDataServiceImpl EDITOR_DATA_SERVICE;

    /**
     * Creates the editor data service.
     */
    public static void initialized() {
        EDITOR_DATA_SERVICE = new EditorDataServiceImpl();
    }
}
