/*
 * Runs WebDAV requests (PROPFIND, REPORT, GET, PUT, MKCOL, MOVE, DELETE and version-control
 * methods) against one host, using Apache HttpClient 3 and Jackrabbit's WebDAV method classes. The
 * constructor builds one pooled connection manager and host configuration that every client from
 * getHttpClient shares. It also installs a wrapped XML builder factory through DomUtil's static
 * setter, so the factory applies to all Jackrabbit DomUtil parsing in the JVM. Each request method
 * builds a method object, applies setupMethod, executes it, checks the result and releases the
 * connection in finally. Failures are logged and thrown as MLSException with code
 * "FileService.IOError", except in propFind, which logs at FINEST and returns null.
 */
package com.mathworks.matlabserver.fileservices.impl;

import com.mathworks.matlabserver.common.xml.DocumentBuilderFactoryWrapper;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.CheckinMethod;
import org.apache.jackrabbit.webdav.client.methods.CheckoutMethod;
import org.apache.jackrabbit.webdav.client.methods.DavMethod;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.MoveMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;
import org.apache.jackrabbit.webdav.client.methods.ReportMethod;
import org.apache.jackrabbit.webdav.client.methods.VersionControlMethod;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.version.report.ReportInfo;
import org.apache.jackrabbit.webdav.xml.DomUtil;

public class WebdavClientImpl implements WebdavClient {
    
    /**
     * Records from this class go to the logger named after FileServiceWebdavImpl, not
     * WebdavClientImpl.
     */
    private static final Logger logger = Logger.getLogger(FileServiceWebdavImpl.class.getName());

    /**
     * This one pool backs every HttpClient handed out. The multi-threaded manager lets several
     * clients run requests at once.
     */
    private final HttpConnectionManager connectionManager;
    /**
     * Every client gets this same host configuration, so relative method URLs resolve against the
     * host given to the constructor.
     */
    private HostConfiguration hostConfig;
    
    /**
     * Constructs the webdav client
     */
    public WebdavClientImpl(final String host) {
        
        // One manager is created per WebdavClientImpl instance, so two instances keep separate
        // pools and limits.
        connectionManager = new MultiThreadedHttpConnectionManager();
        hostConfig = new HostConfiguration();
        hostConfig.setHost(host);

        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        // At most 20 pooled connections go to this host at a time; further requests wait for a
        // free connection.
        params.setMaxConnectionsPerHost(hostConfig, 20);
        // Turns off Nagle's algorithm so small WebDAV requests are sent without delay.
        params.setTcpNoDelay(true);
        // Connection timeouts are in milliseconds: 30000 is 30 seconds to open a connection.
        params.setConnectionTimeout(30000);
        // Read timeout of 180000 ms, which is 3 minutes with no data before a socket read fails.
        params.setSoTimeout(180000);
        connectionManager.setParams(params);
        
        // use the wrapped document builder factory for webdav xml parsing
        DomUtil.setBuilderFactory(DocumentBuilderFactoryWrapper.newDocumentBuilderFactoryWrapper());
    }

    @Override
    public HttpClient getHttpClient(UserTokenDO userToken) {
        // A new lightweight client is built per call; the connections come from the shared pool,
        // so only the credentials and params are per user.
        HttpClient client = new HttpClient(connectionManager);
        client.setHostConfiguration(hostConfig);
        // The user name comes from the token's name and the password from its file session id.
        Credentials creds = new UsernamePasswordCredentials(userToken.getName(), userToken.getFileSessionId());
        // AuthScope.ANY offers these credentials to any host, port and realm that asks.
        client.getState().setCredentials(AuthScope.ANY, creds);
        HttpClientParams clientParams = new HttpClientParams();
        clientParams.setVersion(HttpVersion.HTTP_1_1);
        // Preemptive auth sends the Basic credentials on the first request instead of waiting for
        // a 401 challenge.
        clientParams.setAuthenticationPreemptive(true);
        client.setParams(clientParams);
        return client;
    }
    
    @Override
    public MultiStatusResponse[] getProperty(HttpClient client, String fileUrl, DavPropertyName name, int depth) {
        // Wraps the one name in a set so it can reuse the by-name PROPFIND path.
        DavPropertyNameSet nameSet = new DavPropertyNameSet();
        nameSet.add(name);
        return getProperties(client, fileUrl, nameSet, depth);
    }

    @Override
    public MultiStatusResponse[] getProperties(HttpClient client, String fileUrl, DavPropertyNameSet nameSet, int depth) {
        // 0: propfind by property
        return propFind(client, fileUrl, 0, nameSet, depth);
    }

    @Override
    public MultiStatusResponse[] getAllProperties(HttpClient client, String fileUrl, int depth) {
        // 1: propfind all properties
        return propFind(client, fileUrl, 1, new DavPropertyNameSet(), depth);
    }

    /**
     * Unlike the other operations, this one never throws. Any exception from building, executing
     * or parsing the request is caught, logged only at FINEST, and turned into null, so callers
     * must check for null.
     */
    @Override
    public MultiStatusResponse[] propFind(HttpClient client, String fileUrl, int type, DavPropertyNameSet nameSet, int depth) {
        DavMethod method = null;
        try {
            method = new PropFindMethod(fileUrl, type, nameSet, depth);
            setupMethod(method);
            client.executeMethod(method);
            MultiStatus multiStatus = method.getResponseBodyAsMultiStatus();
            multiStatus.getResponses();
            return multiStatus.getResponses();
        } catch (Exception e) {
            String message = "Did not get the properties of the file: " + fileUrl;
            logger.log(Level.FINEST, message, e);
            return null;
        } finally {
            // method is still null only when the PropFindMethod constructor threw, so there is no
            // connection to release.
            if(method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * Responses are parsed before checkSuccess runs. A failing status still throws through the
     * catch, so a result is returned only after both steps pass.
     */
    @Override
    public MultiStatusResponse[] report(HttpClient client, String fileUrl, ReportInfo reportInfo) {
        MultiStatusResponse[] responses = null;
        ReportMethod method = null;
        try {
            method = new ReportMethod(fileUrl, reportInfo);
            setupMethod(method);
            client.executeMethod(method);
            MultiStatus status =  method.getResponseBodyAsMultiStatus();
            responses = status.getResponses();
            // Jackrabbit's checkSuccess throws a DavException for a non-success status. The catch
            // turns it into an MLSException.
            method.checkSuccess();
        } catch (Exception e) {
            String message = "Unable to get report for: " + fileUrl + " error: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if(method != null) {
                method.releaseConnection();
            }
        }
        return responses;
    }

    /**
     * Reads the whole body into memory, then accepts only status 200. For example, a 204 or 206
     * response throws even though a body was read.
     */
    @Override
    public byte[] getFile(HttpClient client, String fileUrl) {
        GetMethod method = null;
        try {
            method = new GetMethod(fileUrl);
            setupMethod(method);
            client.executeMethod(method);
            byte[] response = method.getResponseBody();
            if (method.getStatusCode() != 200) {
                // This MLSException is not an IOException, so it skips the catch below and reaches
                // the caller unwrapped; finally still releases the connection.
                throw createMLSException("Unable to get file, status code of: " + method.getStatusCode());
            }
            return response;
        } catch (IOException e) {
            String message = "Unable to get file: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    @Override
    public void putFile(HttpClient client, String fileUrl, byte[] bytes) {
        PutMethod method = null;
        try {
            method = new PutMethod(fileUrl);
            // The whole array is sent as the request body, so a PUT always replaces the full
            // content.
            RequestEntity requestEntity = new ByteArrayRequestEntity(bytes);
            method.setRequestEntity(requestEntity);
            setupMethod(method);
            client.executeMethod(method);
            method.checkSuccess();
        } catch (Exception e) {
            String message = "Unable to put file: " + fileUrl + " error: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    @Override
    public void putFolder(HttpClient client, String fileUrl) {
        // MKCOL creates the collection at fileUrl.
        MkColMethod method = null;
        try {
            method = new MkColMethod(fileUrl);
            setupMethod(method);
            client.executeMethod(method);
            method.checkSuccess();
        } catch (Exception e) {
            String message = "Unable to make folder: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    @Override
    public void moveFile(HttpClient client, String sourceFileUrl, String destinationFileUrl) {
        MoveMethod method = null;
        try {
            // The false flag is the overwrite setting, so the request asks the server not to
            // replace an existing destination.
            method = new MoveMethod(sourceFileUrl, destinationFileUrl, false);
            setupMethod(method);
            client.executeMethod(method);
            method.checkSuccess();
        } catch (Exception e) {
            String message = "Unable to move file: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    @Override
    public void deleteFile(HttpClient client, String fileUrl) {
        // The DELETE request is checked the same way: a non-success status throws MLSException
        // after logging.
        DavMethod method = null;
        try {
            method = new DeleteMethod(fileUrl);
            setupMethod(method);
            client.executeMethod(method);
            method.checkSuccess();
        } catch (Exception e) {
            String message = "Unable to delete file: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }
    
    @Override
    public void checkout(HttpClient client, String fileUrl) {
        // DeltaV CHECKOUT on the given resource, with the same error handling as the other
        // operations.
        CheckoutMethod method = null;
        try {
            method = new CheckoutMethod(fileUrl);
            setupMethod(method);
            client.executeMethod(method);
            method.checkSuccess();
        } catch (Exception e) {
            String message = "Unable to checkout file: " + fileUrl + " error: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    @Override
    public void checkin(HttpClient client, String fileUrl) {
        // DeltaV CHECKIN; a failed status is logged at SEVERE and rethrown.
        CheckinMethod method = null;
        try {
            method = new CheckinMethod(fileUrl);
            setupMethod(method);
            client.executeMethod(method);
            method.checkSuccess();
        } catch (Exception e) {
            String message = "Unable to checkin file: " + fileUrl + " error: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    @Override
    public void versionControl(HttpClient client, String fileUrl) {
        // DeltaV VERSION-CONTROL puts the resource under version control.
        VersionControlMethod method = null;
        try {
            method = new VersionControlMethod(fileUrl);
            setupMethod(method);
            client.executeMethod(method);
            method.checkSuccess();
        } catch (Exception e) {
            String message = "Unable to version control file: " + fileUrl + " error: " + e.getMessage();
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
    }
    
    /**
     * Run on every request before execution. Because redirects are not followed, a 3xx response
     * comes back as a non-success status to the caller's checks.
     */
    private void setupMethod(HttpMethod method) {
        method.setFollowRedirects(false);
        // setRequestHeader replaces any existing User-Agent. The addRequestHeader calls below
        // append headers.
        method.setRequestHeader("User-Agent", "MLS");
        // cache control headers
        method.addRequestHeader("Cache-control", "no-cache");
        method.addRequestHeader("Cache-store","no-store");
        method.addRequestHeader("Pragma", "no-cache");
        method.addRequestHeader("Expires", "0");
    }
    
    /**
     * Used where there is no underlying exception, such as a bad GET status.
     */
    private MLSException createMLSException(String message) {
        return new MLSException("FileService.IOError", message);
    }
    
    /**
     * The cause is attached with initCause because this constructor takes no cause, so the
     * original stack trace stays reachable from the MLSException.
     */
    private MLSException createMLSException(Exception e, String message) {
        MLSException mlsException = new MLSException("FileService.IOError", message);
        mlsException.initCause(e);
        return mlsException;
    }

}
