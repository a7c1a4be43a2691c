/*
 * Answers two deployment questions with fixed values, caching each in a static Boolean on first
 * use: useDCE always yields true and isEmbedded always yields false.
 */
package com.mathworks.matlabserver.common.util;

import java.util.logging.Logger;

/**
 * RuntimeUtil This class takes care of the situations where code behaves
 * differently depending on hidden factors.
 *
 * This is a stop-gap measure which keeps the current behavior till
 * later refactoring.
 */
@Deprecated
public class RuntimeUtil {

    private static Boolean sIsEmbedded = null;
    private static Boolean sUseDCE = null;
    private static Logger sLogger = Logger.getLogger(RuntimeUtil.class.getName());

    // DCE versus Non-DCE
    /**
     * Check if we are using DCE
     *
     * @return always true
     */
    public static boolean useDCE() {
        
        // Nothing else in the class assigns this field, so it is set once and stays true.
        if (sUseDCE == null) {
            sUseDCE = true;
        }
        
        return sUseDCE;
    }

    // Embedded versus non-embedded
    
    /**
     * Check if we are embedded
     *
     * @return always false
     */
    public static synchronized boolean isEmbedded() {

        if (sIsEmbedded == null) {
            sIsEmbedded = false;
        }

        // Logged on every call, not only the first.
        sLogger.info("isEmbedded: " + sIsEmbedded);
        return sIsEmbedded;
    }

    
}
