/*
 * Bridges message-service subscriptions to MATLAB. Each subscriber gets a channel and a random
 * UUID as its id. Incoming messages are decoded to a JSON string and handed, together with that
 * id, to a MATLAB callback function. A static concurrent registry keyed by subscriber id is
 * managed through methods called from MATLAB, so the MATLAB side can look up the subscriber behind
 * the id it receives in each callback.
 */
package com.mathworks.matlabserver.matlabsubscriber;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlabserver.common.util.CalledFromMATLAB;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageRaw;
import com.mathworks.messageservice.Subscriber;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MatlabSubscriberImpl implements Subscriber {

    private static final Logger logger = Logger.getLogger(MatlabSubscriberImpl.class.getName());
    
    /**
     * Shared by all instances and threads; an entry stays until removeSubscriber is called with
     * its id.
     */
    private static final ConcurrentHashMap<String, MatlabSubscriberImpl> subscribers = new ConcurrentHashMap<String, MatlabSubscriberImpl>();
    
    private static final String EXECUTE_CALLBACK_FUNCTION = "message.internal.executeCallback";
	
	private final String subscriberId;
	private final String channel;
	
	public MatlabSubscriberImpl(String channel) {
		this.channel = channel;
		this.subscriberId = UUID.randomUUID().toString();
		
		logger.finest("new subscriber id: " + subscriberId + " for channel:" + channel);
	}

	@Override
	public void handle(Message message) {
		String messageJSON;
		// Byte payloads are decoded as UTF-8, falling back to the platform default charset if
		// UTF-8 is reported as unsupported; any other payload is cast to String.
		if (message.getData() instanceof byte[]){
			try {
				messageJSON = new String(((MessageRaw)message).getData(), "UTF-8");
			}catch (UnsupportedEncodingException e) {
				messageJSON = new String(((MessageRaw)message).getData());
			}
		}else{
			messageJSON = (String) message.getData();
		}
		logger.finest("Execute Callback for subscriber Id:" + subscriberId + " with message: " + messageJSON);
		this.doExecuteCallback(subscriberId, messageJSON);
	}
    
	public String getSubscriberId(){
		return subscriberId;
	}
	
	public String getChannel(){
		return channel;
	}

	protected void doExecuteCallback(final String subscriberId,final String messageJSON) {
		// The call is deferred until MATLAB is idle, so handle returns without waiting for the
		// callback to run.
		Matlab.whenMatlabIdle(new Runnable() {
            @Override
            public void run() {
            	Object[] arguments = new Object[] {
                        subscriberId,
                        messageJSON
                };
                try {
                	// Calls the MATLAB function with the subscriber id and the message JSON and
                	// asks for zero outputs; a null or non-String result and any caught exception
                	// are only logged at fine level and not rethrown.
                	Object result = Matlab.mtFevalConsoleOutput(EXECUTE_CALLBACK_FUNCTION, arguments, 0);
                	if(result==null || !(result instanceof String)){
                		logger.fine("Error while processing subscription callback: " + subscriberId + " - '" + messageJSON + "'");
                	}
                } catch (Exception e) {
                	logger.log(Level.FINE, "Error while processing subscription callback", e);
                }
            }
        });
	}
	
	@CalledFromMATLAB
	public static void addSubscriber(MatlabSubscriberImpl subscriber){
		subscribers.put(subscriber.getSubscriberId(), subscriber);
	}
	
	@CalledFromMATLAB
	public static MatlabSubscriberImpl getSubscriber(String subscriberId){
		return subscribers.get(subscriberId);
	}
	
	@CalledFromMATLAB
	public static void removeSubscriber(String subscriberId){
		subscribers.remove(subscriberId);
	}
	
	@CalledFromMATLAB
	public static Enumeration<MatlabSubscriberImpl> getSubscribers(){
		// The enumeration comes from a ConcurrentHashMap, so it does not throw if subscribers are
		// added or removed while MATLAB iterates over it.
		return subscribers.elements();
	}

}
