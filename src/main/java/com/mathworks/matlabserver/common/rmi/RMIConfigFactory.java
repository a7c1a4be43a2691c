/*
 * Holds one shared RMIConfigBean in a static field; the getter returns null until the setter has
 * been called.
 */
package com.mathworks.matlabserver.common.rmi;

public final class RMIConfigFactory {
    private static RMIConfigBean sBean;

    public static void setRMIConfigBean(RMIConfigBean inRMIConfigBean) {
        sBean = inRMIConfigBean;
    }

    public static RMIConfigBean getRMIConfigBean() {
        return sBean;
    }
}
