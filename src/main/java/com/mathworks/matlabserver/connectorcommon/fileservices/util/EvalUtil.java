package com.mathworks.matlabserver.connectorcommon.fileservices.util;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeService;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;

import java.util.logging.Logger;

/**
 * This class provides methods to call evaluate commands
 * 
 */

public class EvalUtil {
	private static final Logger logger = Logger.getLogger(EvalUtil.class.getName());

	/**
	 * This method sends the specified user token and MATLAB command wrapped in a message
	 * to the compute service and gets the result back.
	 * @param userToken
	 * @param mcode
	 *            command that needs to be executed
	 * @return container with response from compute service, or null if no compute service is registered
	 */
	public MessageContainerDO evalMcode(UserTokenDO userToken, String mcode) {
		RegistryService serviceRegistry = ServiceRegistryFactory.getServiceRegistry();
		// The registry is queried on every call, so a compute service registered after this object
		// was created is still found.
		ComputeService computeService = (ComputeService)serviceRegistry.getService(ComputeService.class);
		if (computeService != null) {
			// Making eval request message
			EvalRequestMessageDO evalRequest = new EvalRequestMessageDO();
			evalRequest.setMcode(mcode);

			// Creating the container and adding eval request message
			MessageContainerDO messageContainer = new MessageContainerDO();
			// The request is stored under its runtime class, EvalRequestMessageDO, as the key.
			messageContainer.addMessage(evalRequest.getClass(), evalRequest);
					
			// Sending the container to compute service and getting the result
			return computeService.sendMessages(userToken, messageContainer);
		} else {
			logger.warning("ComputeService not registered");
			// A missing compute service is reported only through the log and a null result, so
			// callers must check for null before reading the response.
			return null;
		}
	}
}
