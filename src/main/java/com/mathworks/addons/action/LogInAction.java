/*
 * Runs the login workflow over the given message service channel, using a fresh LoginManager on
 * each perform. The login result is ignored.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.login.LoginManager;
import com.mathworks.messageservice.MessageService;

final class LogInAction implements Action {
    private final MessageService messageService;
    private final String channelName;

    LogInAction(MessageService messageService, String channelName) {
        this.messageService = messageService;
        this.channelName = channelName;
    }

    public void perform() {
        (new LoginManager()).logIn(this.messageService, this.channelName);
    }
}
