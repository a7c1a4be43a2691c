/*
 * Static helpers that reach parts of the MATLAB desktop through MatlabDesktopServices: the main
 * frame, the Add-Ons browser client and its component, whether the Add-Ons manager client is open,
 * and the current folder browser used to pull focus back to MATLAB. Clients are looked up by name
 * on each call, so no state is kept between calls.
 */
package com.mathworks.addons.util;

import com.mathworks.addons.AddonsViewClient;
import com.mathworks.addons.ViewClientName;
import com.mathworks.addons.viewcomponents.AddonsViewComponent;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTFrame;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * Utilities for the MATLAB Desktop.
 */
public final class MatlabDesktopUtils {
    private MatlabDesktopUtils(){}

	public static DTFrame getMatlabDesktopFrame() {
		return MatlabDesktopServices.getDesktop().getMainFrame();
	}

	/**
	 * Returns null when no Add-Ons browser client exists; otherwise returns the window holding its
	 * component, cast to Frame.
	 */
	public static Frame getAddonsBrowserParentFrame() {
		AddonsViewComponent invoker = getInvoker();
		if (invoker == null) {
			return null;
		}
		return (Frame) SwingUtilities.getWindowAncestor(invoker);
	}

	public static AddonsViewComponent getInvoker() {
		AddonsViewClient addonsViewClient = (AddonsViewClient) MatlabDesktopServices.getDesktop()
				.getClientByName(ViewClientName.ADDONS_BROWSER.toString());
		if (addonsViewClient == null) {
			return null;
		}
		return addonsViewClient.getAddonsViewComponent();
	}

	public static boolean isAddonsManagerOpen() {
		return MatlabDesktopServices.getDesktop().hasClient(ViewClientName.ADDONS_MANAGER.toString());
	}

	public static void bringMatlabToFront(){
		// Focus goes to the current folder browser, if it is open, before the main frame is
		// raised.
		Component currentFolderBrowser = getCurrentFolderBrowser();
		if (currentFolderBrowser != null) {
			currentFolderBrowser.requestFocus();
		}
		MatlabDesktopServices.getDesktop().getMainFrame().toFront();
	}

	static Component getCurrentFolderBrowser() {
		return MatlabDesktopServices.getDesktop().getClientByName("Current Directory");
	}
}
