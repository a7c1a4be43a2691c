package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeService;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.SharedDirectoryService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.internalservices.session.SessionService;
import com.mathworks.matlabserver.internalservices.usagedata.UdcService;
import com.mathworks.matlabserver.internalservices.usagedata.UdcServiceNullImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * MLS Message Service Chain implementation.
 */

public class MessageServiceChainImpl implements MessageServiceChain {
    private static final Logger logger = Logger.getLogger(MessageServiceChainImpl.class.getName());

    private final MessageService[] serviceArray;
    private final UdcService udcService;

    /**
     * Computed once in each constructor. While false, every sendMessages call throws before any
     * service runs.
     */
    private final boolean isValidMessageOrder;
    
    /**
     * Only the boolean constructor can turn this off.
     */
    private boolean collectUsageData = true;
    
    /**
     * Constructor accepting an explicit MessageService[]
     * without having to adjust the ServiceRegistry.
     */
    public MessageServiceChainImpl( MessageService[] serviceArray)
    {
        this.serviceArray = serviceArray;
        // A UdcService is found here only if one of the message services also implements it;
        // otherwise the no-op implementation is used.
        this.udcService = extractUDCService(Arrays.asList(serviceArray));
        this.isValidMessageOrder = isValidMessageChainOrder();
    }
    /**
     * Default constructor pulls implementations from the ServiceRegistry.
     */
    public MessageServiceChainImpl()
    {
        RegistryService serviceRegistry = ServiceRegistryFactory.getServiceRegistry();
        // Registry order is kept and becomes the dispatch order checked by
        // isValidMessageChainOrder.
        List<MessageService> serviceList = extractMessageServices(serviceRegistry.getCollection());
        this.serviceArray = new MessageService[serviceList.size()];
        serviceList.toArray(this.serviceArray);
        this.udcService = extractUDCService(serviceRegistry.getCollection());
        this.isValidMessageOrder = isValidMessageChainOrder();
    }
    
    
    /**
     * If collectUsageData is set to false, then UDC service will not be called.
     * @param collectUsageData whether usage data is recorded
     */
    public MessageServiceChainImpl(boolean collectUsageData)
    {
        // Builds the chain from the registry first, then overrides the flag.
        this();
        this.collectUsageData = collectUsageData;
    }
    
    /**
     * Constructor accepting an explicit List<Object>; only the
     * MessageService and UdcService entries are used.
     * @param services the services
     */
    public MessageServiceChainImpl(List<Object> services)
    {
        List<MessageService> serviceList = extractMessageServices(services);
        this.serviceArray = new MessageService[serviceList.size()];
        serviceList.toArray(this.serviceArray);
        // Only this constructor logs the resulting service list.
        logger.info("Service List: " + Arrays.toString(this.serviceArray));
        this.udcService = extractUDCService(services);
        this.isValidMessageOrder = isValidMessageChainOrder();
    }
  
    /**
     * Send the requests to a series of message service dispatchers.
     * @param userToken User Token
     * @param messageContainer Message container
     * @return Response message container
     */
    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messageContainer) {
        // if this is thrown, then MLS will not function. Service configuration must be corrected.
        if (!this.isValidMessageOrder) {
            throw new IllegalStateException("Configuration Bug: The service list defined in mlsedu-services.xml or Java code is not in the correct order.");
        }

        // Copies the request messages before the loop replaces messageContainer, so usage data can
        // see both requests and final responses.
        MessageContainerDO incomingMessage = new MessageContainerDO();
        incomingMessage.addAllMessages(messageContainer.getAllMessages());
        
        Exception propagateException = null;
        if( serviceArray != null )
        {
            //we must call all services, so on error just remember it and rethrow at the end
            for( MessageService service : serviceArray )
            {
                if( service != null )
                {
                    try
                    {
                        // Each service gets the previous service's output. If a service throws,
                        // the next one receives the last container that was returned.
                        messageContainer = service.sendMessages(userToken, messageContainer);
                    }
                    catch(Exception e)
                    {
                        //only note first exception
                        if( propagateException == null )
                        {
                            // Later exceptions are dropped. The first is rethrown, wrapped in
                            // MLSException, only after every service has run and usage data is
                            // recorded.
                            propagateException = e;
                        }
                    }
                }
            }
        }
        
        if(collectUsageData){
            MessageContainerDO messageContainerAll = new MessageContainerDO();
            messageContainerAll.addAllMessages(incomingMessage.getAllMessages());
            // The combined container holds the original requests followed by the messages of the
            // final container.
            messageContainerAll.addAllMessages(messageContainer.getAllMessages());

            // Runs even when a service threw, so failed calls are still recorded.
            collectUsageData(userToken, messageContainerAll);
        }
        
        if( propagateException != null )
        {
            throw new MLSException(propagateException);
        }

        return messageContainer;

    }

    /**
     * Alternative API for send which allows passing in a ComputeToken.
     * The compute token is set on every compute message in the container
     * that has no compute token yet.
     *
     * @param userToken User Token
     * @param computeToken Compute Token for service chain requests which support it.
     * @param messageContainer Message container
     * @return Response message container
     */
    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messageContainer) {
    	// Changes the messages in the caller's container, not a copy.
    	MessageContainerUtil.addComputeToken(messageContainer, computeToken);
    	return sendMessages(userToken, messageContainer);
    }

    /**
     * Guards against a misconfigured service order.
     * If a ComputeService and a SharedDirectoryService are both present, the
     * SharedDirectoryService must come first; if a ComputeService and a
     * SessionService are both present, the SessionService must come first.
     * A violation is logged and makes sendMessages throw.
     *
     * @return boolean Is the MessageOrder valid?
     */
    protected boolean isValidMessageChainOrder() {
        boolean isValidOrder = true;

        // Any negative value works because real indexes start at 0.
        int missing = -1; //must be negative for this to work (just for indexOfSomething).
        int indexOfComputeService, indexOfSessionService, indexOfSharingService;
        indexOfComputeService = indexOfSessionService = indexOfSharingService = missing;

        // A later service of the same type overwrites the index, so the last occurrence is
        // checked. Because of the else-if, a service implementing more than one type counts only
        // as a ComputeService.
        for (int n = 0; n < serviceArray.length; n++)
        {
            MessageService service = serviceArray[n];
            if (service instanceof ComputeService)
            {
                indexOfComputeService  = n;
            }
            else if (service instanceof SessionService)
            {
                indexOfSessionService = n;
            }
            else if (service instanceof SharedDirectoryService)
            {
                indexOfSharingService = n;
            }
        }

        // if everything equals missing, then this will not be inside, no harm done.
        if ((indexOfComputeService != missing) && (indexOfSharingService != missing) && (indexOfComputeService < indexOfSharingService))
        {
            // Example: ComputeService at index 0 and SharedDirectoryService at index 2 gives 0 <
            // 2, so the order is rejected.
            logger.severe("ComputeService should appear after SharingService");
            isValidOrder = false;
        }
        else if ((indexOfComputeService != missing) && (indexOfSessionService != missing) && (indexOfComputeService < indexOfSessionService))
        {
            // Checked only when the sharing order passed, so at most one error is logged.
            logger.severe("ComputeService should appear after SessionService");
            isValidOrder = false;
        }
        
        return isValidOrder;
    }
    
    private void collectUsageData(UserTokenDO token, MessageContainerDO container) {
        logger.fine("Calling UDC Service.");
        
        // A null token gives an empty service token and an empty correlation id.
        String serviceToken = token != null ? token.getUdcServiceToken() : "";
        // The token is set on the UDC service right before recording, so these two calls must stay
        // in this order.
        udcService.setServiceToken(serviceToken);
        udcService.recordUsageDataForUser(token != null ? token.getSessionCorrelationId() : "", container);
    }
    
    private List<MessageService> extractMessageServices(Collection<Object> services) {
        Iterator<Object> it = services.iterator();
        List<MessageService> messageServiceList = new ArrayList<MessageService>();
        while (it.hasNext()) {
            Object obj = it.next();
            // Entries that are not MessageService are ignored; the others keep their order.
            if (obj instanceof MessageService) {
                messageServiceList.add((MessageService) obj);
            }
        }
        return messageServiceList;
    }

    /**
     * We cycle over the collection, and pick out the UDC Service. This is guaranteed to never be null.
     * @param services The service registry.
     * @return The first UdcService found; if it is missing, a no-op implementation.
     */
    private UdcService extractUDCService(Collection<Object> services){
    	// The no-op default means udcService is never null, so collectUsageData needs no null
    	// check.
    	UdcService udcService = new UdcServiceNullImpl();
        for (Object obj : services) {
            if (obj instanceof UdcService) {
                udcService = (UdcService) obj;
                // The first UdcService found wins; any others are ignored.
                break;
            }
        }
        return udcService;
    }
}
