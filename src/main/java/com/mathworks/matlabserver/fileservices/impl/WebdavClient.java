package com.mathworks.matlabserver.fileservices.impl;

import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import org.apache.commons.httpclient.HttpClient;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.version.report.ReportInfo;

/**
 * Every request method takes the client from getHttpClient, so it runs with that user's
 * credentials.
 */
public interface WebdavClient {
	/**
	 * Gets the httpclient for the passed in usertoken
	 * @param userToken
	 * @return
	 */
	HttpClient getHttpClient(UserTokenDO userToken);
	/**
	 * Gets a property from webdav and returns the entire thing...
	 * @param client
	 * @param fileUrl
	 * @param name
	 * @param depth
	 * @return
	 */
	MultiStatusResponse[] getProperty(HttpClient client, String fileUrl, DavPropertyName name, int depth);
	
	/**
	 * Gets properties from webdav
	 * @param client
	 * @param fileUrl
	 * @param nameSet
	 * @param depth - 0 == just for the file or folder requested, 1 == children
	 * @return
	 */
	MultiStatusResponse[] getProperties(HttpClient client, String fileUrl, DavPropertyNameSet nameSet, int depth);
	
	/**
	 * Gets all of the properties from webdav
	 * @param client
	 * @param fileUrl
	 * @param depth - 0 == just for the file or folder requested, 1 == children
	 * @return
	 */
	MultiStatusResponse[] getAllProperties(HttpClient client, String fileUrl, int depth);
	
	/**
	 * Issues a PROPFIND request of the given type
	 * @param client
	 * @param fileUrl
	 * @param type
	 * @param nameSet
	 * @param depth
	 * @return
	 */
	MultiStatusResponse[] propFind(HttpClient client, String fileUrl, int type, DavPropertyNameSet nameSet, int depth);
	
	/**
	 * Issues a REPORT request
	 * @param client
	 * @param fileUrl
	 * @param reportInfo
	 * @return
	 */
	MultiStatusResponse[] report(HttpClient client, String fileUrl, ReportInfo reportInfo);
	
	/**
	 * Gets the specific file
	 * @param client
	 * @param fileUrl
	 * @return
	 */
	byte[] getFile(HttpClient client, String fileUrl);
	
	/**
	 * Puts the file up to the webdav server
	 * @param client
	 * @param fileUrl
	 * @param bytes
	 */
	void putFile(HttpClient client, String fileUrl, byte [] bytes);
	
	/**
	 * Puts the folder to webdav
	 * @param client
	 * @param fileUrl
	 */
	void putFolder(HttpClient client, String fileUrl);

	/**
	 * Moves the resource at sourceFileUrl to destinationFileUrl on the server.
	 */
	void moveFile(HttpClient client, String sourceFileUrl, String destinationFileUrl);

	/**
	 * Removes the resource at fileUrl from the server.
	 */
	void deleteFile(HttpClient client, String fileUrl);

	/**
	 * checkout, checkin and versionControl issue the matching versioning request against getUrl.
	 */
	void checkout(HttpClient client, String getUrl);

	void checkin(HttpClient client, String getUrl);

	void versionControl(HttpClient client, String getUrl);
	
}
