/*
 * Serves files over HTTP GET from local directories registered under a web path name, each with
 * its own caching choice. addToPathForSessionOnly fills two static maps keyed by that name, and
 * every instance shares them. doGet screens the URI by trailing slash or extension allow-list.
 * handleRequest then takes the first path segment as the key, resolves the rest against the mapped
 * directory, falls back to index.html for directories and refuses targets outside that directory
 * before streaming the file. A rejected extension, or a file that cannot be resolved or opened,
 * ends in a 404 status.
 */
package com.mathworks.matlabserver.connector.servlet;

import com.mathworks.matlabserver.common.util.CalledFromMATLAB;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.util.FileExtensionFilterHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * AddOnsServlet serves static files from directories registered per web path.
 */
public class AddOnsServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger(AddOnsServlet.class.getName());
	private final FileExtensionFilterHelper fileExtensionFilterHelper = new FileExtensionFilterHelper(WebServerConfig.getFileExtensionWhiteList());
	/**
	 * Web path name to local directory; the stored directory always ends with the platform
	 * separator, so handleRequest can append the relative path directly.
	 */
	private static Map<String, String> pathMap = new HashMap<String, String>();
	/**
	 * Web path name to whether responses may be cached; a missing entry is treated as no caching.
	 */
	private static Map<String, Boolean> enableCacheMap = new HashMap<String, Boolean>();
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String uri = request.getRequestURI();
		// A trailing slash passes without an extension check because it names a directory, which
		// handleRequest turns into its index.html.
		if (uri.endsWith("/")|(fileExtensionFilterHelper.isAllowed(uri))) {
		    handleRequest(request, response);
		} else
		{
		    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		    return;
		}
	}

	/*
	 * Given that the file extension filtering has been performed, we can now read the file and write it to the response stream.
	 * 
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	    ServletOutputStream out = null;
	    try {

		String pathInfo = request.getPathInfo();
		// Limit 3 keeps the remainder intact: "/docs/a/b.html" splits into "", "docs" and
		// "a/b.html", so index 1 is the map key and index 2 the relative file path.
		String[] pathSplits = pathInfo.split("/", 3);
		String filePath = pathMap.get(pathSplits[1]);
		String addressToGo = filePath + FilenameUtils.separatorsToSystem(pathSplits[2]);

		File file = null;
		FileInputStream fis = null;
		try {
		    file = new File(addressToGo);
		    if (file.isDirectory()) {
			// This forms a valid path when addressToGo already ends in a separator, as it does for
			// a request URI ending in a slash.
			addressToGo = addressToGo + "index.html";
			file = new File(addressToGo);
		    }
		    // Compares canonical paths, so a relative path using .. or a symbolic link that leaves
		    // the registered directory is reported as not found.
		    if (!isInsideBase(String.valueOf(filePath), file)) {
			throw new FileNotFoundException(addressToGo);
		    }
		    fis = new FileInputStream(file);
		} catch (IOException e) {
		    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

		// The headers go first: the response is complete once its content length is written.
		String mimeType = getServletContext().getMimeType(file.getName());
		response.setContentType(mimeType);
		// Thirty days in seconds: 60*60*24*30 = 2,592,000.
		final int THIRTY_DAYS = 60 * 60 * 24 * 30;
		if(Boolean.TRUE.equals(enableCacheMap.get(pathSplits[1])))
			response.setHeader("Cache-Control", "max-age=" + THIRTY_DAYS);
		else
			response.setHeader("Cache-Control", "no-cache");
		if (fis != null) {
		    out = response.getOutputStream();
		    IOUtils.copy(fis, out);
		    fis.close();
		    response.setContentLength((int) file.length());
		} else {
		    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
	    } catch (IOException e) {

		logger.info(e.getMessage());
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return;

	    } finally {

		// Runs whether copying succeeded or not; out stays null when no file was opened, and
		// closeQuietly then does nothing.
		IOUtils.closeQuietly(out);
	    }
	}
	
	/**
	 * Maps a web path to a local directory for the current session, with or without client caching.
	 */
	@CalledFromMATLAB
	public static void addToPathForSessionOnly(String webPath, String filePath, boolean cacheEnabled){
		// A separator is appended only when missing, so "C:\web" and "C:\web\" register the same
		// value; an empty filePath makes charAt throw.
		char lastChar = filePath.charAt(filePath.length()-1);
		if(!Character.toString(lastChar).equals(File.separator)){
			filePath = filePath + File.separator;
		}
		// Registering the same webPath again replaces both its directory and its cache setting.
		pathMap.put(webPath, filePath);
		enableCacheMap.put(webPath, cacheEnabled);
		}
	
	private static boolean isInsideBase(String basePath, File file) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = file.getCanonicalPath();
		// Adding a separator before the prefix test stops a sibling such as /base2/x from matching
		// the base /base.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	/**
	 * Package-level readers for the two maps; both return null for an unregistered web path.
	 */
	static String getPathMap(String webPath){
		return pathMap.get(webPath);
	}
	
	static Boolean getEnableCacheMap(String webPath){
		return enableCacheMap.get(webPath);
	}

}
