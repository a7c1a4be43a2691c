/*
 * Stand-in for the host's help services: no documentation is installed here, so a topic is shown
 * as the request it is.
 */
package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;

public final class MLHelpServices {
    private MLHelpServices() {
    }

    public static String getMapfileName(String product, String mapFile) {
        return Matlab.matlabRoot() + "/help/" + product + "/" + mapFile + ".map";
    }

    public static void displayTopic(String mapFileName, String topic) {
        Matlab.log("helpview " + mapFileName + " " + topic);
    }
}
