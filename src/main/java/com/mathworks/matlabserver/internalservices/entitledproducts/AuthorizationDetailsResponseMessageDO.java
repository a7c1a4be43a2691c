/*
 * Holds the reply to an authorization details request as a map from attribute name to a collection
 * of strings. The four String constants name attributes for authorized product IDs and base codes,
 * and for licensed-and-installed product IDs and base codes. There is no setter: the map starts
 * empty and is filled through the getter. Equality, hashing and toString depend only on that map.
 */
package com.mathworks.matlabserver.internalservices.entitledproducts;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Collection;
import java.util.HashMap;

/**
 * Given a request for authorization information, the corresponding response.
 */
@ExposeClass
public class AuthorizationDetailsResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1L;

    public static final String ATTRIBUTE_AUTHORIZED_PRODUCT_IDS = "authorizedProductIds";
    public static final String ATTRIBUTE_AUTHORIZED_PRODUCT_BASECODES = "authorizedProductBaseCodes";
    public static final String ATTRIBUTE_lICENSED_AND_INSTALLED_PRODUCT_IDS = "licensedAndInstalledProductIds";
    public static final String ATTRIBUTE_lICENSED_AND_INSTALLED_PRODUCT_BASECODES = "licensedAndInstalledProductBaseCodes";

    /**
     * Created at construction and final, so it is never null.
     */
    private final HashMap<String, Collection<String>> authorizationProperties = new HashMap<String, Collection<String>>();

    /**
     * Returns the internal HashMap itself, not a copy, so anything the caller adds changes this
     * message and its hashCode.
     */
    public HashMap<String, Collection<String>> getAuthorizationProperties() {
        return authorizationProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the property map is compared, whatever the base response class holds, and
        // instanceof lets a subclass instance compare equal.
        if (!(o instanceof AuthorizationDetailsResponseMessageDO)) return false;

        final AuthorizationDetailsResponseMessageDO that = (AuthorizationDetailsResponseMessageDO) o;
        if (authorizationProperties != null ? !authorizationProperties.equals(that.authorizationProperties) : that.authorizationProperties != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return authorizationProperties != null ? authorizationProperties.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AuthorizationDetailsResponseMessageDO{" +
                "authorizationProperties=" + authorizationProperties +
                '}';
    }

}
