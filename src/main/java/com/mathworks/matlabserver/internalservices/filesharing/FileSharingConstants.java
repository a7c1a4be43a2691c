package com.mathworks.matlabserver.internalservices.filesharing;

/**
 * Common constants among file sharing internal services
 */
public interface FileSharingConstants {
	
	// file sharing relevant constants
	public static final String FOLDER_SEPARATOR = "/";
	public static final String ROOT_USERS_FOLDER_NAME = "users";
	/**
	 * This has the same value as SHARE_NAME in PathBuilder, so keep the two in step.
	 */
	public static final String SHARED_FOLDER_NAME = "Shared";
	/**
	 * This is stored as a string, so compare it with equals.
	 */
	public static final String ISSHARED_PROPERTY_VALUE_TRUE = "true";	
	public static final String ISSHARED_PROPERTY_KEY = "isShared";
	public static final String MLS_NAMESPACE = "mls";

}
