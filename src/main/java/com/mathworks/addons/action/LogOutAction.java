/*
 * Logs the user out through a fresh LoginManager, passing the message service and channel name
 * given at construction. Nothing is returned to the caller.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.login.LoginManager;
import com.mathworks.messageservice.MessageService;

final class LogOutAction implements Action {
    private final MessageService messageService;
    private final String channelName;

    LogOutAction(MessageService messageService, String channelName) {
        this.messageService = messageService;
        this.channelName = channelName;
    }

    public void perform() {
        (new LoginManager()).logOut(this.messageService, this.channelName);
    }
}
