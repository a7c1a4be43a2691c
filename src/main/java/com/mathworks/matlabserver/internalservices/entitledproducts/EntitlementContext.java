package com.mathworks.matlabserver.internalservices.entitledproducts;

import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;

import java.util.logging.Logger;

/**
 * An EntitlementContext is an enumeration of the different entitlement context values.
 */
public enum EntitlementContext {
	/**
	 * These labels are the context names used when an MHLM license applies.
	 */
	WEB("MOTW-WEB"), MOBILE("MOTW-MOBILE"), TRAINING("MOTW-TRAINING");
	
	private static final Logger log = Logger.getLogger(EntitlementContext.class.getName());
    
    private String label;
    
    EntitlementContext(final String label) {
        this.label = label;
    }
    
    /**
     * Method to return if a given label is a valid label for one of the contexts
     * @param label The label to check
     * @return true if the label is one of the valid labels, false if otherwise
     */
    public static boolean isLabelEntitlementContext(final String label) {
        final EntitlementContext[] contexts =  EntitlementContext.values();
        boolean isEntitlementContext = false;
        for (EntitlementContext context: contexts) {
            // The known label is the receiver, so a null argument returns false instead of
            // throwing. Matching is case-sensitive.
            if (context.getLabel().equals(label)) {
                isEntitlementContext = true;
                break;    
            }
        }        
        return isEntitlementContext;
    }
    
    public String getLabel() {
        return label;
    }
    
    /**
     * Get the correct context from the requested client type. Will default to WEB
     * @param clientTypeRequest The client type request to get the context for
     * @return The correct context to use
     */
    public static EntitlementContext getContextForClientType(final ClientTypeRequestMessageDO clientTypeRequest) {
        EntitlementContext retval;
        // The mobile and upload checks come first, so a request flagged both mobile and training
        // maps to MOBILE.
        if (clientTypeRequest != null && (clientTypeRequest.isMobile() || clientTypeRequest.isUpload())) {
            retval = MOBILE;
        } else if (clientTypeRequest != null && clientTypeRequest.isTraining()) {
            retval = TRAINING;
        } else {
            // A null request, or one with none of the flags set, gives WEB.
            retval = WEB;
        }
        return retval;
    }	
}
