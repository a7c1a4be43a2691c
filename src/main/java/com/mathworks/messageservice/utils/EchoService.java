/*
 * Answers messages on /echo and the channels below it by publishing replies on the same opaque
 * message service. start keeps the service and one subscriber instance in static fields, and those
 * must be set before handle or sendRequest can do anything. sendRequest publishes a random quoted
 * payload on the client echo channel and records the send time, which handle later uses to print
 * the round trip. Messages on the server echo channel are republished unchanged, and other
 * messages get a JSON reply with a running id. Text that contains a special keyword gets extra
 * replies instead.
 */
package com.mathworks.messageservice.utils;

import com.google.gson.Gson;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class EchoService implements Subscriber 
{
    private static final Logger logger =
        Logger.getLogger(EchoService.class.getName());
   
    // Number of echo responses published for an ordinary request
    
    private static final int PUSH_NUMBER = 1;
    
    private static final String ECHO_SERVICE_CHANNEL = "/echo";
    private static final String DOUBLE_ECHO = "GetDoubleEcho";
    private static final String MULTI_CHANNEL = "GetEchoOnMultipleChannels";
    private static final String DEMO_ONE = "RunDemoService";
    /**
     * Each name is appended to /echo, so the demo replies go to /echo/alpha, /echo/beta and
     * /echo/delta.
     */
    private static final String[] DEMO_CHANNELS = {"/alpha", "/beta", "/delta"};

    private static final String SERVER_ECHO = ECHO_SERVICE_CHANNEL + "/server";
    private static final String CLIENT_ECHO = ECHO_SERVICE_CHANNEL + "/client";    
    /**
     * Stays null until the first start, and sendRequest does nothing while it is null.
     */
    private static volatile EchoService echoService;
    private static final Gson gson = new Gson();
    private static MessageServiceOpaque messageService;
    /**
     * Shared by all replies, and the first id handed out is 1 because addAndGet returns the
     * incremented value.
     */
    private static AtomicInteger counter = new AtomicInteger(0);
    private static List<String> specials = new ArrayList<String>();
    
    static {
        specials.add(DOUBLE_ECHO);
        specials.add(MULTI_CHANNEL);
        specials.add(DEMO_ONE);
    }
    
    public synchronized static void start() {
        start(MessageServiceFactory.getMessageServiceOpaque());
    }
    
    public synchronized static void start(MessageServiceOpaque messageService) {
        EchoService.stop();
        EchoService.messageService = messageService;
        echoService = new EchoService();
        messageService.subscribe(ECHO_SERVICE_CHANNEL, echoService);
        messageService.subscribe(ECHO_SERVICE_CHANNEL + "/**", echoService);
    }
    
    /**
     * Only unsubscribes; the static fields keep their values, and any exception from unsubscribe
     * is swallowed.
     */
    public synchronized static void stop() {        
        if ( echoService != null && messageService != null ) {
            try {
                messageService.unsubscribe(ECHO_SERVICE_CHANNEL, echoService);
                messageService.unsubscribe(ECHO_SERVICE_CHANNEL + "/**", echoService);
            }
            catch ( Exception ignore ) {
                // Silent failure is sufficient.
            }
        }
    }
    
    /**
     * Holds only the most recent send time, so overlapping requests report their elapsed time
     * against the last one sent.
     */
    private static long startTime;
   
    public synchronized static void sendRequest(int size) {
        if ( echoService != null ){
            // Capacity is size plus the two quote characters, so the payload is a JSON string
            // literal; size 3 gives five characters, such as "aZ3" with its quotes.
            StringBuilder text = new StringBuilder(size + 2);
            text.append("\"");
            String possible = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            for (int i = 0; i < size; i++) {
                // Math.random is in [0, 1), so the floored product with 62 gives an index from 0
                // to 61.
                text.append(possible.charAt((int) Math.floor(Math.random() * possible.length())));
            }
            text.append("\"");

            startTime = System.currentTimeMillis();
            messageService.publish( CLIENT_ECHO, text.toString().getBytes() );
        }
    }
    
    EchoService(){}
    
    @Override
    public void handle(Message message) {
        if (message.getChannel().equals(SERVER_ECHO)) {
            // Rebroadcast on the server echo channel
            System.out.println("Received echo request");
            messageService.publish(message.getChannel(), (byte[]) message.getData());
        } else if (message.getChannel().equals(CLIENT_ECHO)) { 
            // Print to server output because client echo was received.            
            System.out.println("Received echo response, elapsed time: " + (System.currentTimeMillis() - startTime));
        } else {
            // The payload is cast to byte[] and decoded with the platform default charset.
            String messageString = new String( (byte[]) message.getData() );
            logger.info("Echo Service: Receiving : " + messageString);

            // This local list hides the static keyword list of the same name.
            List<String> specials = matchesSpecials(messageString);
            if (specials.size() == 0) {
                logger.info("Echo Service: Dispatching (" + PUSH_NUMBER + ") " + " in response");
                for (int i = 0; i < PUSH_NUMBER; i++) {
                    // Each reply carries a new id, the received text, the fixed server field "Echo
                    // Server" and channel /echo, and it is published on that channel.
                    CometEchoMessageDO cometEchoMessage = getCometEchoMessage(messageString, "/echo");
                    String echoResponseMessage = gson.toJson(cometEchoMessage, CometEchoMessageDO.class);
                    messageService.publish(cometEchoMessage.channelInfo, echoResponseMessage.getBytes());
                }
            } else {
                handleSpecials(specials, messageString);
            }
        }
    }

    /**
     * Each keyword is checked on its own, so a message that contains several keywords triggers
     * every matching block in this order.
     */
    private void handleSpecials(List<String> whichSpecials, String message) {

        if (whichSpecials.contains(DOUBLE_ECHO)) {
            CometEchoMessageDO cometEchoMessage = getCometEchoMessage(message, "/echo");
            String echoResponseMessage = gson.toJson(cometEchoMessage, CometEchoMessageDO.class);
            messageService.publish(cometEchoMessage.channelInfo, echoResponseMessage.getBytes());
            // The same JSON is published twice, so both copies carry the same id.
            messageService.publish(cometEchoMessage.channelInfo, echoResponseMessage.getBytes());
        }

        if (whichSpecials.contains(MULTI_CHANNEL)) {

            for (int i = 0; i < 2; i++) {
                // Publishes to /echo/0 and /echo/1, and each reply gets its own id.
                CometEchoMessageDO cometEchoMessage = getCometEchoMessage(message, "/echo/" + i);
                String echoResponseMessage = gson.toJson(cometEchoMessage, CometEchoMessageDO.class);
                messageService.publish(cometEchoMessage.channelInfo, echoResponseMessage.getBytes());
            }
        }

        if (whichSpecials.contains(DEMO_ONE)) {

            for (String channel : DEMO_CHANNELS) {

                // The received text is replaced by the fixed text "customDemo" in each demo reply.
                CometEchoMessageDO cometEchoMessage = getCometEchoMessage("customDemo", "/echo" + channel);
                String echoResponseMessage = gson.toJson(cometEchoMessage, CometEchoMessageDO.class);
                messageService.publish(cometEchoMessage.channelInfo, echoResponseMessage.getBytes());
            }
        }
    }

    /**
     * Gson serializes these private fields under their own names, which sets the keys of the reply
     * JSON.
     */
    class CometEchoMessageDO {
        private int id;
        private String message;
        private String serverField;
        private String channelInfo;

        public void setId(int id) {
            this.id = id;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setServerField(String serverField) {
            this.serverField = serverField;
        }

        public void setChannelInfo(String channelInfo) {
            this.channelInfo = channelInfo;
        }
    }


    /**
     * Uses substring matching, so text such as "xGetDoubleEchoy" still counts as the double echo
     * keyword.
     */
    private List<String> matchesSpecials(String message) {
        List<String> whichSpecials = new ArrayList<String>();

        boolean retval = false;
        for (String special : specials) {
            if (message.contains(special)) {
                retval = true;
                whichSpecials.add(special);
            }
        }
        return whichSpecials;
    }

    private CometEchoMessageDO getCometEchoMessage(String messageString, String channel) {
        CometEchoMessageDO cometEchoMessage = new CometEchoMessageDO();
        cometEchoMessage.setId(counter.addAndGet(1));
        cometEchoMessage.setMessage(messageString);
        cometEchoMessage.setChannelInfo(channel);
        cometEchoMessage.setServerField("Echo Server");

        return cometEchoMessage;
    }
}
