/*
 * Builds a share name by joining a server share directory and a user with '@'.
 */
package com.mathworks.matlabserver.fileservices.share;

public class Util {
	
	public static String shareNameFromDirAndUser(final String srvShareDir, final String user) {
		final String srvShareName = srvShareDir + "@" + user;
		return srvShareName;
	}
	
	public static String shareNameWithExtension(final String srvShareDir, final String user) {
		// For example, '/d' and 'u1' give '/d@u1:share'.
		final String srvShareName = srvShareDir + "@" + user + ":share";
		return srvShareName;
	}
}
