/*
 * Stand-in for the host's help services: the help browser is asked through the engine to show a
 * topic (the engine stand-in shows the call).
 */
package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;

public final class MLHelpServices {
    private MLHelpServices() {
    }

    public static void showHelpPage(String product, String page) {
        call("helpview", product, page);
    }

    public static void displayTopic(String mapFile, String topic) {
        call("helpview", mapFile, topic);
    }

    /** The map file of topic ids of a product's documentation. */
    public static String getMapfileName(String product, String mapName) {
        return product + "/" + mapName + ".map";
    }

    private static void call(String function, Object... args) {
        try {
            Matlab.mtFeval(function, args, 0);
        } catch (Exception e) {
            Matlab.log(function + " failed: " + e);
        }
    }
}
