package com.mathworks.matlabserver.internalservices.entitledproducts;

import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;

import java.io.Serializable;

/**
 *  An AuthorizationContext is an item that uniquely identifies an authorization context type.
 */
public class AuthorizationContextTypeDO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * These names apply only when MHLM is off; under MHLM the EntitlementContext labels are used
	 * instead.
	 */
	public static final String CONTEXT_TYPE_MOTW = "MOTW";
	public static final String CONTEXT_TYPE_ML_MOBILE = "ML_MOBILE";

    // A unique identifier for the context 
    private final String contextType;

    /**
     * Example: true gives "MOTW-WEB", false gives "MOTW".
     */
    public static AuthorizationContextTypeDO getMOTWContext(final boolean isMHLMContext) {
    	return isMHLMContext ? new AuthorizationContextTypeDO(EntitlementContext.WEB.getLabel()) : new AuthorizationContextTypeDO(CONTEXT_TYPE_MOTW);
    }
    
    public static AuthorizationContextTypeDO getMobileContext(final boolean isMHLMContext) {
        return isMHLMContext ? new AuthorizationContextTypeDO(EntitlementContext.MOBILE.getLabel()) : new AuthorizationContextTypeDO(CONTEXT_TYPE_ML_MOBILE);
    }
    
    /**
     * Creates a new instance of an authorization context type DO
     * @param clientTypeRequest The requested client type. If null will default to MOTW-WEB (MHLM) or MOTW (LM). Else MHLM returns MOTW-WEB, MOTW-TRAINING or MOTW-MOBILE. LM returns MOTW or ML_MOBILE
     * @param isMHLMContext Flag telling whether or not an MHLM license is going to be used or not. 
     */
    public AuthorizationContextTypeDO(final ClientTypeRequestMessageDO clientTypeRequest, final boolean isMHLMContext) {
		// If MHLM is used, need to produce Entitlement.getContextForClientType
    	if (isMHLMContext) {
    		// A null request falls through to WEB here. Training gets its own context only on this
    		// MHLM path.
    		contextType = EntitlementContext.getContextForClientType(clientTypeRequest).getLabel();
    	} else {	// Else LM is used
	        // Under LM, mobile and upload requests share ML_MOBILE, and training requests fall
	        // back to MOTW.
	        if (clientTypeRequest != null && (clientTypeRequest.isMobile() || clientTypeRequest.isUpload())) {
	            contextType = CONTEXT_TYPE_ML_MOBILE;
	        } else {
	            contextType = CONTEXT_TYPE_MOTW;
	        }
    	}
    }
    
    /**
     * Private, so the only strings stored this way come from the two factory methods.
     */
    private AuthorizationContextTypeDO (final String contextType) {
    	this.contextType = contextType;
    }
    
	/**
	 * Get the authorization context type name
	 * @return Produces: MOTW, ML_MOBILE, MOTW-MOBILE, MOTW-TRAINING, or MOTW-WEB
	 */
    public String getContext() {
    	return contextType;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance is never equal to an instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;

        final AuthorizationContextTypeDO that = (AuthorizationContextTypeDO) o;

        if (contextType != null ? !contextType.equals(that.contextType) : that.contextType != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return contextType != null ? contextType.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AuthorizationContextTypeDO{" +
                "contextType='" + contextType + '\'' +
                '}';
    }
}
