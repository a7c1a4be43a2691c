package com.mathworks.matlabserver.internalservices.security;

/**
 * Get the UFS information using the userToken.
 */
public interface UFSInfoService {
    /**
     * Looks up UFS details for the user identified by the given token.
     */
    UFSUserInfoDO getUFSInformation( UserTokenDO userTokenDO );
}
