/*
 * Checks MessageGenerator through a test error code and a bundle key. The code fills the
 * placeholders of its bundle text and is identified by its message ID. Too few arguments raise an
 * AssertionError. A key missing from the bundle raises CouldNotCreateMessageException.
 */
package com.mathworks.toolbox.distcomp.util.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.test.TestErrorCode;

import org.junit.Test;

public class MessageGeneratorTest {

    @Test
    public void fillsTheBundleMessageAndNamesItByTheMessageID() {
        // The four arguments fill the message's placeholders in order, and the last two end up on
        // separate lines at the end of the text.
        final String message = TestErrorCode.CommToJMMessage.createMessage("head", "jini://head", "client here", "manager there");
        assertTrue(message, message.startsWith("The client could not contact the job manager on host head"));
        assertTrue(message, message.contains("jini://head") && message.endsWith("client here\nmanager there"));
        assertEquals("parallel:cluster:jobmanager:CommToJMMessage", TestErrorCode.CommToJMMessage.getMessageID());
    }

    @Test(expected = AssertionError.class)
    public void tooFewArgumentsForTheHolesAreCaught() {
        // One argument cannot fill all the placeholders, so the call must throw.
        TestErrorCode.CommToJMMessage.createMessage("head");
    }

    @Test(expected = MessageGenerator.CouldNotCreateMessageException.class)
    public void aKeyMissingFromTheBundleCannotMakeAMessage() {
        // The bundle exists but holds no such key, so no message can be made from it.
        MessageGenerator.createMessage(new BundleKey() {
            @Override
            public String getResourceBundleName() {
                return "com.mathworks.toolbox.distcomp.test.resources.RES_test";
            }

            @Override
            public String getBundleKey() {
                return "no.such.key";
            }
        }, false);
    }
}
