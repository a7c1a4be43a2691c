/*
 * Turns one message received from the view into an action. It reads the action name from the
 * message's data map and maps that name to an ActionGetter constant. That getter then builds the
 * action with the service, the reply channel and the same data, and performs it.
 */
package com.mathworks.addons;

import com.mathworks.addons.action.ActionGetter;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;

import java.util.Map;

final class ActionHandler {
  private static final String GALLERY_TO_MATLAB_MESSAGE_FIELD_NAME_FOR_ACTION_IDENTIFIER = "type";

  private final MessageService messageService;
  private final String channelName;
  private final Message receivedMessage;

  ActionHandler(MessageService messageService, String channelName, Message receivedMessage) {
    this.messageService = messageService;
    this.channelName = channelName;
    this.receivedMessage = receivedMessage;
  }

  void dispatch() throws Exception {
    Map<String, Object> receivedMessageData = getReceivedMessageData();

    // The cast fails with ClassCastException if the "type" value is present but not a String.
    String actionIdentifier = (String) receivedMessageData.get(GALLERY_TO_MATLAB_MESSAGE_FIELD_NAME_FOR_ACTION_IDENTIFIER);
    // Enum.valueOf throws IllegalArgumentException for a name with no matching constant, and
    // NullPointerException when "type" is absent. Dispatch lets both reach its caller.
    ActionGetter actionGetter = ActionGetter.valueOf(actionIdentifier);

    actionGetter
            .getAction(messageService, channelName, receivedMessageData)
            .perform();
  }

  @SuppressWarnings("unchecked")
  Map<String, Object> getReceivedMessageData() {
    return (Map<String, Object>) this.receivedMessage.getData();
  }
}
