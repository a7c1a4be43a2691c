/*
 * Holds one public role-name string constant and no other members.
 */
package com.mathworks.matlabserver.internalservices.security;

/**
 * User roles.
 *
 */
public class GrantedRoles {

    public static final String MOTW_ROLE = "MOTW_ROLE";
}
