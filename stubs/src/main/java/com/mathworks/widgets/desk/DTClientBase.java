/*
 * Stand-in for the host's desktop: a tool (client) that the desktop shows in a window of its own.
 */
package com.mathworks.widgets.desk;

import javax.swing.JPanel;

public class DTClientBase extends JPanel {
    private String title;
    private String shortTitle;
    private String clientName;
    private boolean guest;
    private boolean dockable = true;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setIsGuest(boolean guest) {
        this.guest = guest;
    }

    public void setDockable(boolean dockable) {
        this.dockable = dockable;
    }
}
