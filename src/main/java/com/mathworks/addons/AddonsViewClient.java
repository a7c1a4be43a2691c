/*
 * Hosts one add-ons view component as a non-dockable MATLAB desktop tool for a given client type.
 * The constructor runs in a fixed order. It builds a communicator keyed by this instance's hash
 * code and starts its message service. It then creates the view component on that communicator,
 * registers a type-specific installed-add-ons observer on a new subject, and finally lays out the
 * client, registers a desktop listener and records the login token. When the desktop reports the
 * client closed, the listener shuts the subject's poller, disposes the component, unregisters
 * everything and tells the close observers which client type went away.
 */
package com.mathworks.addons;

import com.mathworks.addons.login.LoginManager;
import com.mathworks.addons.viewcomponents.AddonsViewComponent;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class is an implementation of the DTClient class that represents a MATLAB desktop tool
 * (a top level node in the MATLAB desktop workspace).
 *
 * Client -> Component Relationship is : 1..1
 */
public final class AddonsViewClient extends DTClientBase {

    /**
     * The client's single view component, created once from the client type in setUpViewComponent;
     * it must exist before init adds it to the layout.
     */
    private AddonsViewComponent addonsViewComponent;

    private final Desktop desktop;
    private final AddonsClientType clientType;
    private final AddonsCommunicator communicator;
    /**
     * Decimal string of this instance's hash code, shared with the communicator so both use the
     * same key.
     */
    private String uniqueKey;
    private String clientTitle;
    /**
     * Field initializers run before the constructor body, so the listener already exists when
     * addListeners registers it; its callback reads fields the constructor sets later.
     */
    private final DTClientListener dTClientListener = createDTClientListener();

    /**
     * Close observers are notified and then cleared in dispose, so each hears about a close at
     * most once per registration.
     */
    private Collection<AddonsViewClientCloseObserver> clientCloseObservers;

    /**
     * Holds LoginManager.EMPTY_LOGIN_TOKEN whenever no user is logged in; isLoggedIn tests against
     * that sentinel rather than against null.
     */
    private String userLoginToken;

    /* This needs to be threaded through this so that the client can stop polling
     * when the client needs to be closed. Note that the poller runs in its own thread.
     */
    private InstalledAddonsSubject installedAddonsSubject;
    private InstalledAddonsObserver installedAddonsObserver;

    /**
     * The order matters: the view component and the observer both need the communicator, and init
     * adds the component, so each step relies on the one before it.
     */
    public AddonsViewClient(AddonsClientType clientType) {
        this.clientType = clientType;
        this.desktop = MatlabDesktopServices.getDesktop();
        this.uniqueKey = String.valueOf(this.hashCode());
        this.communicator = new AddonsCommunicator(uniqueKey);
        this.communicator.startMessageService();
        this.clientCloseObservers = new ArrayList<AddonsViewClientCloseObserver>();
        // The component has to exist before init, which adds it to the CENTER region of the
        // layout.
        setUpViewComponent();
        setUpInstalledAddonsObserver();
        init();
    }

    /**
     * initComponent is called right after creation so that the component is ready before it is
     * added to the client.
     */
    private void setUpViewComponent() {
        this.addonsViewComponent = clientType.createViewComponent(this.communicator);
        this.addonsViewComponent.initComponent();
    }

    /**
     * Sets up installed addons observer.
     */
    private void setUpInstalledAddonsObserver() {
        // Each client gets its own subject, so closing one client shuts down only that client's
        // poller and observer.
        this.installedAddonsSubject = new InstalledAddonsSubjectImpl();
        // The observer chosen depends on the client type and publishes through this client's
        // communicator.
        this.installedAddonsObserver = InstalledAddonsObserverFactory.getInstalledAddonsObserver(clientType,
            this.communicator);
        this.installedAddonsSubject.addObserver(installedAddonsObserver);
    }

    public void setClientTitle(AddonsClientType clientType) {
        this.clientTitle = clientType.getTitle();
    }

    /**
     * setClientTitle must run before setNameAndTitle, because that method reads getClientTitle.
     */
    private void init() {
        setClientTitle(clientType);
        setNameAndTitle(clientType);
        setIsGuest(true);

        // This depends on the BorderLayout that setNameAndTitle installs.
        add(addonsViewComponent, BorderLayout.CENTER);
        setDockable(false);
        addListeners();
        setLoginTokenIfUserIsLoggedIn();
    }

    /**
     * The token starts out empty, so the client counts as logged out unless LoginManager reports a
     * logged-in user.
     */
    private void setLoginTokenIfUserIsLoggedIn() {
        userLoginToken = LoginManager.EMPTY_LOGIN_TOKEN;
        LoginManager loginManager = new LoginManager();
        if(loginManager.isLoggedIn())
            this.userLoginToken =
                loginManager.getUserLoginCredentials().getToken();
    }

    public void setNameAndTitle(AddonsClientType clientType) {
        setTitle(this.getClientTitle());
        setClientName(getClientName(clientType));
        setName(getClientName(clientType));
        setShortTitle(this.getClientTitle());
        setTitle(this.getClientTitle());
        setLayout(new BorderLayout());
    }

    /**
     * The name comes only from the client type passed in, not from this client's own clientType
     * field.
     */
    public String getClientName(AddonsClientType clientType) {
        return clientType.getName();
    }

    public void loadUrlFor(AddonsClientType clientType) {
        this.addonsViewComponent.loadHomeUrlFor(clientType);
    }

    public void loadDetailPageFor(String identifier) {
        this.addonsViewComponent.loadDetailPageFor(identifier);
    }

    public void loadDetailPageFor(String identifier, String version) {
        this.addonsViewComponent.loadDetailPageFor(identifier, version);
    }

    private void addListeners() {
        desktop.addClientListener(this, dTClientListener);
    }

    /**
     * On close, the poller is stopped first, then the view component is disposed, then this client
     * unregisters and notifies its close observers.
     */
    private DTClientListener createDTClientListener() {
        return new DTClientAdapter() {
            @Override
            public void clientClosed(DTClientEvent evt) {
                installedAddonsSubject.shutDownPoller();
                addonsViewComponent.dispose();
                dispose();
            }
        };
    }

    /**
     * Passes the focus on to the view component.
     */
    @Override
    public void requestFocus() {
        addonsViewComponent.requestFocus();
    }

    /**
     * Dispose method basically closes this client and does cleaning up of the, for e.g., listeners.
     */
    private void dispose() {
        // Removal is by title, so it relies on clientTitle having been set in init.
        desktop.removeClient(getClientTitle());
        desktop.removeClientListener(this, dTClientListener);
        installedAddonsSubject.removeObserver(installedAddonsObserver);
        // Observers are notified before the collection is cleared; swapping these two calls would
        // mean no observer is ever told.
        notifyObservers();
        removeObservers();
    }

    public String getClientTitle() {
        return clientTitle;
    }

    public AddonsClientType getClientType() {
        return this.clientType;
    }

    public AddonsViewComponent getAddonsViewComponent() {
        return addonsViewComponent;
    }

    public AddonsCommunicator getCommunicator() {
        return communicator;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void addObserver(AddonsViewClientCloseObserver addonsViewClientObserver) {
        clientCloseObservers.add(addonsViewClientObserver);
    }

    public void removeObservers() {
        clientCloseObservers.clear();
    }

    /**
     * Every registered observer receives this client's type, so it can tell which client closed.
     */
    public void notifyObservers() {
        for (AddonsViewClientCloseObserver observer : clientCloseObservers){
            observer.update(clientType);
        }
    }

    public boolean isLoggedIn() {
        return !LoginManager.EMPTY_LOGIN_TOKEN.equals(userLoginToken);
    }

    /**
     * Resets to the sentinel, after which isLoggedIn returns false.
     */
    public void clearUserLoginToken() {
        userLoginToken = LoginManager.EMPTY_LOGIN_TOKEN;
    }

    public String getUserLoginToken() {
        return userLoginToken;
    }

    public void setUserLoginToken(String userLoginToken) {
        this.userLoginToken = userLoginToken;
    }
}
