/*
 * Carries a string-to-string property map for an authorization details request, and its
 * ExposeClass annotation sets requiresAuthentication to false. The map is fixed once by the
 * constructor, and equality, hashing and the string form are all computed from that map alone.
 */
package com.mathworks.matlabserver.internalservices.entitledproducts;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.util.HashMap;
import java.util.Map;

/**
 * Request details
 */
@ExposeClass(requiresAuthentication = false)
public class AuthorizationDetailsRequestMessageDO extends AbstractMessageDO {
    private static final long serialVersionUID = 1L;
    private final Map<String, String> authorizationProperties;

    public static final String REQUEST_ATTRIBUTE = "authorizationAttribute";

    /**
     * Instantiate attribute list
     */
    public AuthorizationDetailsRequestMessageDO(final Map<String, String> properties) {
        // A null argument is replaced with an empty HashMap, so the final field is never null
        // after construction.
        if (properties == null) {
            this.authorizationProperties = new HashMap<String, String>();
        } else {
            // A non-null map is stored by reference, not copied, so later changes by the caller
            // show up in the getter, equals and hashCode.
            this.authorizationProperties = properties;
        }
    }

    public Map<String, String> getAuthorizationProperties() {
        return this.authorizationProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class match, so an instance of a subclass can compare
        // equal to this one.
        if (!(o instanceof AuthorizationDetailsRequestMessageDO)) return false;

        final AuthorizationDetailsRequestMessageDO that = (AuthorizationDetailsRequestMessageDO) o;
        if (authorizationProperties != null ? !authorizationProperties.equals(that.authorizationProperties) : that.authorizationProperties != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return authorizationProperties != null ? authorizationProperties.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AuthorizationDetailsRequestMessageDO{" +
                "authorizationProperties=" + authorizationProperties +
                '}';
    }
}
