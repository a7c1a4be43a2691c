/*
 * Supplies Chromium with the proxy taken from the current ProxySettings and answers its proxy
 * authentication requests. The first request after a page load gets the stored credentials; each
 * request then sets a shared flag, so any later request asks the user through the registered
 * failure handler and blocks until the handler replies. A load listener on each browser view
 * records which view is loading and clears the flag once a document has loaded. The flag and the
 * active view are static, so all attached browsers share them.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.ProxyAuthenticationFailureHandler;
import com.mathworks.html.ProxyCredentials;
import com.mathworks.html.ProxySettings;
import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.CustomProxyConfig;
import com.teamdev.jxbrowser.chromium.DirectProxyConfig;
import com.teamdev.jxbrowser.chromium.HostPortPair;
import com.teamdev.jxbrowser.chromium.ProxyConfig;
import com.teamdev.jxbrowser.chromium.events.FrameLoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.Component;
import java.util.concurrent.CountDownLatch;

/**
 * Handle proxy authentication helper class.
 */
class ProxyHandler
{
	private ProxyHandler()
	{ }
	
	static ProxyConfig getProxyConfig()
	{
		ProxySettings proxy = ProxySettings.getCurrentSettings();
		if(proxy == null)
			return new DirectProxyConfig();

		HostPortPair hostPort = new HostPortPair(proxy.getHost(), proxy.getPort());
		// The one host and port pair fills all three proxy positions, so every scheme covered by
		// the config goes through the same proxy.
		return new CustomProxyConfig(hostPort,hostPort,hostPort, "<local>");
	}
	
	static boolean handleProxyAuthentication(AuthRequiredParams params)
	{
		try
		{
			// A null result returns false, which declines the request, but the flag is still set.
			ProxyCredentials credentials = getCredentials();
			if(credentials == null)
				return false;
			
			params.setUsername(credentials.getUsername());
			params.setPassword(credentials.getPassword());
			return true;
		}
		finally
		{
			// Any further request before the document loads means the credentials failed.
			setNeedsCredentials(true);
		}
	}

	private static ProxyCredentials getCredentials()
	{
		// The flag is true only after a previous request in the same load, so stored credentials
		// are offered once per load.
		if(sNeedsCredentials)
			return askUserForCredentials();
		
		ProxySettings proxy = ProxySettings.getCurrentSettings();
		return (proxy == null) ? null : proxy.getCredentials();
	}

	private static ProxyCredentials askUserForCredentials()
	{
		ProxyAuthenticationFailureHandler handler = ProxySettings.getAuthenticationFailureHandler();
		if(handler != null)
		{
			try
			{
				// If the wait is interrupted, this falls through to null and the request is
				// declined.
				return waitForCredentials(handler);
			}
			catch(InterruptedException e){ }	
		}
		
		return null;
	}

	/**
	 * Synchronized on the class, so only one prompt runs at a time, and the active browser is read
	 * under the same lock that setActiveBrowser uses. The calling thread stays blocked until the
	 * handler calls dataRetrieved on the listener.
	 */
	private static synchronized ProxyCredentials waitForCredentials(ProxyAuthenticationFailureHandler handler) throws InterruptedException
	{
		CredentialsListener listener = new CredentialsListener();
	
		handler.onFailure(sActiveBrowser, ProxySettings.getCurrentSettings(), listener);
		return listener.getCredentials();
	}

	//Own static methods
	synchronized static void setActiveBrowser(Component browser)
	{
		sActiveBrowser = browser;
	}
	
	
	private static void setNeedsCredentials(boolean need)
	{
		sNeedsCredentials = need;
	}
	
	private static Component sActiveBrowser = null;
	private static boolean sNeedsCredentials = false;
	
	private static class CredentialsListener implements HtmlDataListener<ProxyCredentials>
	{
		/**
		 * One count: the first dataRetrieved call releases the waiting thread, and later calls
		 * only overwrite the stored value.
		 */
		private final CountDownLatch iLatch = new CountDownLatch(1);
	    private ProxyCredentials iCredentials;
		@Override
		public synchronized void dataRetrieved(ProxyCredentials credentials)
		{
            iCredentials = credentials;
			iLatch.countDown();
		}
	
		private ProxyCredentials getCredentials() throws InterruptedException
		{
			iLatch.await();
			return iCredentials;	               
		}
	}

    /**
     * The start of a frame load marks this view as the owner of any prompt. A finished document
     * load resets the flag and the owner, so the next request uses stored credentials again.
     */
    static void attachToBrowser(BrowserView browserView)
	{
		browserView.getBrowser().addLoadListener(new LoadAdapter()
			{
				@Override
				public void onStartLoadingFrame(StartLoadingEvent event)
				{
					setActiveBrowser(browserView);
				}

				@Override
				public void onDocumentLoadedInFrame(FrameLoadEvent event)
				{
					setNeedsCredentials(false);
					setActiveBrowser(null);
				}
			});
	}
}
