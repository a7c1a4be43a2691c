package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.List;

/**
 * When used through RoleCommunicationGroup, senders arrive as roles. expectReturnsFrom gets the
 * translated list, and completed and aborted need the sender registered in the SessionRoleMapping.
 */
public interface RoleMessageObserver
{
    /**
     * This will be called when something who was sent this message has accepted
     * it, and has sent us a return message.
     * 
     * @param returnMessage A message, perhaps merely holding an
     *            acknowledgement, perhaps with some more interesting content.
     * @param fromWho Who the message came from.
     */
    void completed(ReturnMessage returnMessage, ProcessInstance fromWho);
    
    
    /**
     * This will be called when something who was sent this message has cancelled
     * its attempts at computation.
     * @param whichMessage the message that was sent which has now been aborted.
     * @param fromWho who this came from
     */
    void aborted(long whichMessage, ProcessInstance fromWho);
    
    /**
     * Called to pre-emptively inform of the details of what information we're
     * expecting to be notified about via completion or abortion.
     * @param whichMessage which message this relates to
     * @param expected who we expect answers from
     */
    void expectReturnsFrom(long whichMessage, List<ProcessInstance> expected);
}
