package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobMonitorUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ResourceBundle;

/**
 * DTClient wrapper for the JobMonitorUI.
 *
 */
public final class JobMonitorDesktopClient extends DTClientBase {

    // Singleton Instance.
    private static JobMonitorDesktopClient sInstance;
    private JobMonitorUI fJobMonitorUI;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    private JobMonitorDesktopClient() {
        setLayout(new BorderLayout());

        // Creating the client builds the job monitor against the shared profile manager.
        fJobMonitorUI = JobMonitorUI.create(ProfileManager.Provider.INSTANCE.getProfileManager());
        add(new MJScrollPane(fJobMonitorUI), BorderLayout.CENTER);

        // The listener is registered under the localised title, the same title by which the client
        // is added and looked up.
        MatlabDesktopServices.getDesktop().addClientListener(sRes.getString("jobmonitor.title"), new JobMonitorDTClientAdaptor());
        //For Mtest
        setName("JobMonitorDesktopClient");
    }

    public JobMonitorUI getJobMonitorUI() {
        return fJobMonitorUI;
    }

    /**
     * Created on first call, which also registers the desktop client listener.
     */
    public static JobMonitorDesktopClient getInstance() {
        if (sInstance == null) {
            sInstance = new JobMonitorDesktopClient();
        }
        return sInstance;
    }

    /**
     * Utility method to add the job monitor to the desktop, or show it if already added.
     */
    public static void showUI() {
        // A null client means the job monitor has not been added to the desktop yet.
        if (MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title")) == null) {
            // We don't add the job monitor to a group.
            MatlabDesktopServices.getDesktop().addClient(JobMonitorDesktopClient.getInstance(), sRes.getString("jobmonitor.title"), true, null, true);
        } else {
            MatlabDesktopServices.getDesktop().showClient(sRes.getString("jobmonitor.title"));
        }
    }

    private static class JobMonitorDTClientAdaptor extends DTClientAdapter {
        public void clientOpened(DTClientEvent clientEvent) {
            super.clientOpened(clientEvent);
            // Opening and closing the desktop client starts and stops periodic job monitor
            // updates.
            JobMonitorDesktopClient.getInstance().getJobMonitorUI().startAutoUpdating();
        }

        public void clientClosed(DTClientEvent clientEvent) {
            super.clientClosed(clientEvent);
            JobMonitorDesktopClient.getInstance().getJobMonitorUI().stopAutoUpdating();
        }
    }

    /**
     * If the monitor is not on the desktop yet, it is shown first. The profile is applied only
     * while the client is showing.
     */
    public void updateJobMonitor(String profileName) {
        // The client will be null unless the job monitor has been added to the desktop.
        Component jobMonitor = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));

        if (jobMonitor == null) {
            showUI();
            // Looked up again because showUI has just added the client.
            jobMonitor = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));
        }

        if (MatlabDesktopServices.getDesktop().isClientShowing(jobMonitor)) {
            // This call is important to make sure we filter based on new profile.
            getJobMonitorUI().updateProfile(profileName);
        }
    }
}
