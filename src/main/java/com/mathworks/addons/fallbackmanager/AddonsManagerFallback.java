/*
 * Shows a Swing window that lists the installed add-ons as HTML, built from a header file,
 * generated markup for each add-on and a footer file, and keeps that list current while the window
 * is open. show() must run first: it reads the header and footer, builds the HTML in the shared
 * htmlContent buffer, creates the browser component, queues frame creation on the Swing event
 * thread and registers an observer on an installed-add-ons subject. Observer updates reach
 * refresh(), which rebuilds the same buffer and replaces the component's text. Closing the window
 * disposes the component and removes the observer; the single enum constant means every caller
 * shares one window and one buffer.
 */
package com.mathworks.addons.fallbackmanager;

import com.mathworks.addons.AddonManager;
import com.mathworks.addons.AddonManagerFactory;
import com.mathworks.addons.InstalledAddon;
import com.mathworks.addons.InstalledAddonsObserver;
import com.mathworks.addons.InstalledAddonsSubject;
import com.mathworks.addons.InstalledAddonsSubjectImpl;
import com.mathworks.addons.ManagerInstalledAddOnMetadata;
import com.mathworks.addons.util.settings.EnabledSetting;
import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.html.HtmlComponent;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HtmlComponentCreationException;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.html.HtmlConversionUtils;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.Log;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * UI for displaying list of installed toolbox/addons.
 */
public enum AddonsManagerFallback {
	/**
	 * The one shared instance; RefreshTask reaches the window through it.
	 */
	INSTANCE;

	/**
	 * User interface frame.
	 */
	private JFrame ui;

	/**
	 * Browser component used to display all the content of the UI.
	 */
	private HtmlComponent htmlComponent;

	/**
	 * The html content is rebuilt entirely on refresh. This variable is kept as a field, so as
	 * to avoid repeated garbage collection.
	 */
	private StringBuilder htmlContent;

	/**
	 * Content of the header html file
	 */
	private List<String> header;

	/**
	 * Content of the footer html file
	 */
	private List<String> footer;

    /**
     * Supplies the localized titles, button labels and empty-list message; a key missing from the
     * bundle makes getString throw MissingResourceException.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.addons.resources.RES_Addons");

    /**
	 * The path to the directory where the header and footer html files are stored.
     */
	private final Path headerAndFooterFilesLocation = Paths.get(Matlab.matlabRoot(), "toolbox", "matlab", "addons");
    /**
     * Both are kept in fields so that the close handler can unregister the same observer from the
     * same subject that setUpPoller created.
     */
    private InstalledAddonsSubject installedAddonsSubject;
    private InstalledAddonsObserver installedAddonsObserver;


    /**
     * The header and footer are loaded before writeHtmlContent, which wraps the add-on markup in
     * them. The component gets its text before setUpUi queues the frame, so the window opens with
     * content. Missing header or footer files raise IOException before any UI exists. Each call
     * creates a new component, buffer, frame and subject.
     */
    public synchronized void show() throws IOException, HtmlComponentCreationException {
        loadHeaderFromFile();
        loadFooterFromFile();

		// htmlContent is reused between refresh calls, so as to avoid garbage
		// collection.
		htmlContent = new StringBuilder();

        writeHtmlContent(getInstalledAddOns());

        // Only the HTML panel type is requested, with no fallback, so a failure reaches the caller
        // as HtmlComponentCreationException; disableContextMenu expects this panel type.
        htmlComponent = HtmlComponentFactory.buildHtmlComponentWithoutFallback(new HtmlComponentFactory.HtmlComponentType[]{HtmlComponentFactory.HtmlComponentType.HTMLPANEL});
        htmlComponent.disableNavigation();
		htmlComponent.setHtmlText(htmlContent.toString());
		disableContextMenu();

		setUpUi();

        setUpPoller();
    }

    private void loadHeaderFromFile() throws IOException {
        // Reads the whole file with the platform default charset; the lines are later appended
        // without separators, so the file's line breaks are dropped.
        header = Files.readAllLines(headerAndFooterFilesLocation.resolve("AddonsManagerFallbackHeader.html"), Charset.defaultCharset());
    }

    private void loadFooterFromFile() throws IOException {
        footer = Files.readAllLines(headerAndFooterFilesLocation.resolve("AddonsManagerFallbackFooter.html"), Charset.defaultCharset());
	}

	private void setUpUi() {
		// The frame is built later on the event thread, so isShowing() can still be false just
		// after show() returns.
		SwingUtilities.invokeLater(getSetUpUiTask());
	}

	private Runnable getSetUpUiTask() {
		return new Runnable() {
			public void run() {
				ui = new JFrame();

				ui.setName("Manage Add-Ons Fallback UI");

				String title;
				try {
					// The title depends on whether the add-ons setting is enabled; if the setting
					// can't be read, the exception is logged and the frame is left without a
					// title.
					if (EnabledSetting.getAddonsEnabledSettingValue()) {
						title = bundle.getString("AddonsManager.ClientTitle");
					} else {
						title = bundle.getString("ToolboxManager.ClientTitle");
					}
					ui.setTitle(title);
				} catch (SettingNotFoundException | SettingTypeException e) {
					Log.logException(e);
				}

				ui.setIconImage(ApplicationIcon.MATLAB.getIcon().getImage());
				ui.setSize(new Dimension(800, 600));
				ui.setMinimumSize(new Dimension(480, 320));
				ui.setLocationRelativeTo(MatlabDesktopServices.getDesktop().getMainFrame());
				ui.add(htmlComponent.getComponent());

				// Disposing on close, rather than hiding, makes windowClosed fire, and that runs
				// UiTearDown.
				ui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				UiTearDown tearDown = new UiTearDown();
				ui.addWindowListener(tearDown);

				ui.setVisible(true);
			}
		};
    }

    private void setUpPoller() {
        // The observer's updates are passed to refresh through RefreshTask on the event thread.
        installedAddonsSubject = new InstalledAddonsSubjectImpl();
        installedAddonsObserver = new InstalledAddonsObserverForFallbackManager();
        installedAddonsSubject.addObserver(installedAddonsObserver);
    }

    /**
	 * Method puts a new collection of installed add-ons into the HTML.
	 */
    private void writeHtmlContent(Collection<InstalledAddon> installedAddOns) {
        // Setting the length to zero keeps the buffer's capacity, so each rebuild replaces the old
        // content instead of appending to it.
        htmlContent.setLength(0);
        writeLinesToHtml(header);
        writeLinesToHtmlForInstalledAddOns(installedAddOns);
        writeLinesToHtml(footer);
    }

    /**
	 * Method writes the given list of Strings directly to the html stored in
	 * htmlContent.
	 */
	private void writeLinesToHtml(List<String> lines) {
        for (final String line : lines) {
            htmlContent.append(line);
        }
	}

	/**
	 * Write HTML for each of the installed add-ons in the given collection.
	 */
	private synchronized void writeLinesToHtmlForInstalledAddOns(final Collection<InstalledAddon> installedAddOns) {
		// An empty collection shows only the localized none-installed message, with no title, rule
		// or add-ons container.
		if (installedAddOns.isEmpty()) {
            htmlContent.append(bundle.getString("AddonsManager.NoneInstalled"));
        } else {
            try {
                String title;
                if (EnabledSetting.getAddonsEnabledSettingValue()) {
                    title = bundle.getString("AddonsManager.ClientTitle");
                } else {
                    title = bundle.getString("ToolboxManager.ClientTitle");
                }
                htmlContent.append("<h1>").append(title).append("</h1>");
            } catch (SettingNotFoundException | SettingTypeException e) {
                Log.logException(e);
            }
            htmlContent.append("<hr/>");

            htmlContent.append("<div id='addons'>");

            // Add-ons are rendered in the collection's own order; getInstalledAddOns sorts its
            // list, but refresh uses whatever order it is given.
            for (final InstalledAddon installedAddOn : installedAddOns) {
                writeLinesToHtmlForInstalledAddOn(installedAddOn);
            }
        }
	}

    /**
     * Emits one addon div per add-on: an Uninstall link and an Open Folder link, each only when
     * its metadata flag is true, then the name. The name is inserted into the markup unchanged.
     */
    private void writeLinesToHtmlForInstalledAddOn(InstalledAddon installedAddOn) {

        ManagerInstalledAddOnMetadata metadata = installedAddOn.getInstalledAddOnsMetadataToBeSentToManager();
        String addOnType = metadata.getAddOnType();
        String identifier = metadata.getIdentifier();
        String name = metadata.getName();
        boolean canUninstall = metadata.getCanUninstall();
        boolean canOpenDirectory = metadata.getCanOpenFolder();

        htmlContent.append("<div class='addon'>");

        if (canUninstall) {
            writeLinesToHtmlForUninstallButton(addOnType, identifier);
        }

        if (canOpenDirectory) {
            writeLinesToHtmlForOpenFolderButton(addOnType, identifier);
        }

        htmlContent.append("<div class='name'>").append(name).append("</div>");

        htmlContent.append("</div>");
    }

    private void writeLinesToHtmlForUninstallButton(String addOnType, String identifier) {
        // The href is a matlab: command that calls uninstallAddOn with the type and the identifier
        // as single-quoted char arguments; for type zip and identifier a'b it ends
        // uninstallAddOn('zip','a''b'). The onclick sets the link's disabled property after a
        // click.
        String buttonHtml = "<a class=\"button\" onclick=\"this.disabled=true;\" " +
                "href=\"matlab:" + "matlab.internal.uninstallAddOn" + "" +
                "('" + escapeQuotes(addOnType) + "'," +
                "'" + escapeQuotes(identifier) + "')\"" +
                ">" + bundle.getString("AddonsManager.Uninstall") + "</a>";
        htmlContent.append(buttonHtml);
    }

    private void writeLinesToHtmlForOpenFolderButton(String addOnType, String identifier) {
        String buttonHtml = "<a class=\"button\" onclick=\"this.disabled=true;\" " +
                "href=\"matlab:" + "matlab.internal.openFolderForAddOn" + "" +
                "('" + escapeQuotes(addOnType) + "'," +
                "'" + escapeQuotes(identifier) + "')\"" +
                ">" + bundle.getString("AddonsManager.OpenFolder") + "</a>";
        htmlContent.append(buttonHtml);
    }

    /**
     * Doubles each single quote so that the value stays one MATLAB char literal, e.g. it's becomes
     * it''s; null becomes the text null through String.valueOf.
     */
    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Gathers the installed add-ons from every registered AddonManager into one list and sorts it
     * by InstalledAddon's natural ordering.
     */
    List<InstalledAddon> getInstalledAddOns() {
        List<InstalledAddon> addons = new ArrayList<>();
        for (AddonManager addonManager : AddonManagerFactory.getImplementors()) {
            addons.addAll(Arrays.asList(addonManager.getInstalled()));
        }
        Collections.sort(addons);
		return addons;
    }

    /**
     * Stops observer notifications before shutting down the subject's poller.
     */
    private void tearDownPoller() {
        if (installedAddonsSubject != null && installedAddonsObserver != null) {
            installedAddonsSubject.removeObserver(installedAddonsObserver);
        }
        installedAddonsSubject.shutDownPoller();
    }

    /**
     * Throws if the frame is not showing, which includes the short gap after show() before the
     * queued frame appears. Being synchronized with show() keeps rebuilds from interleaving in the
     * shared buffer.
     */
    public synchronized void refresh(Collection<InstalledAddon> addons) throws IOException {
		if (!isShowing()) {
			throw new UnsupportedOperationException("The UI is not showing. Call show() first.");
		}

        writeHtmlContent(addons);
		htmlComponent.setHtmlText(htmlContent.toString());
	}

	/**
	 * Has the same precondition as refresh; the raise itself runs on the event thread.
	 */
	public synchronized void toFront() {
		if (!isShowing()) {
			throw new UnsupportedOperationException("The UI is not showing. Call show() first.");
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ui.toFront();
			}
		});
	}

	public synchronized boolean isShowing() {
		return ui != null && ui.isShowing();
	}

	/**
	 * Removes the HTML context menu by giving the MJHtmlPanel a null menu builder; show() requests
	 * only that panel type, so the HTMLRenderer branch is not expected to run.
	 */
	private void disableContextMenu() {
		HtmlConversionUtils.visitBrowser(htmlComponent, new HtmlConversionUtils.BrowserVisitor() {
			public void visitMJHtmlPanel(MJHtmlPanel browser) {
				browser.setHtmlContextMenuBuilder(null);
			}

			public void visitHTMLRenderer(HTMLRenderer browser) {
				assert false : "We don't expect the HtmlComponent to be a HTMLRenderer";
			}
		});
	}

	/**
	 * Runs once the disposed frame has closed: it frees the browser component and detaches the
	 * observer, so no further refreshes are queued. ui is not cleared, but isShowing() becomes
	 * false because the frame no longer shows.
	 */
	private class UiTearDown extends WindowAdapter {
		@Override
		public synchronized void windowClosed(WindowEvent event) {
			if (htmlComponent != null) {
				htmlComponent.dispose();
			}
            tearDownPoller();
		}
	}
}
