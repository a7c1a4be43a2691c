/*
 * Tests ServiceRegistryUtils.processServiceRegistryRequest, which turns a registry request into a
 * response from the given registry. A registered service answers with its properties and the
 * request's uuid. An unknown name, an unregistered service or missing properties gives a
 * Request.Ignored fault. ServiceRegistryNullImpl answers known services with an empty end point.
 */
package com.mathworks.matlabserver.serviceregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifierEnum;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;
import com.mathworks.matlabserver.serviceregistry.impl.ServiceRegistryEnumImpl;
import com.mathworks.matlabserver.serviceregistry.impl.ServiceRegistryNullImpl;

import java.util.Collections;
import org.junit.Test;

public class ServiceRegistryUtilsTest {

    /**
     * Builds a request whose properties hold only the service field, with uuid "id" so it can be
     * checked on the response.
     */
    private static ServiceRegistryRequestMessageDO request(String service) {
        final ServiceRegistryRequestMessageDO request = new ServiceRegistryRequestMessageDO(Collections.singletonMap(ServiceRegistry.SERVICE_FIELD, service));
        request.setUuid("id");
        return request;
    }

    @Test
    public void aRegisteredServiceAnswersWithItsPropertiesAndTheRequestUuid() {
        final ServiceRegistry registry = new ServiceRegistryEnumImpl();
        registry.registerService(ServiceIdentifierEnum.USAGE_DATA_ROUTER, Collections.singletonMap("endpoint", "e"));
        // The name must match the enum constant exactly, as it does here.
        final ServiceRegistryResponseMessageDO response = ServiceRegistryUtils.processServiceRegistryRequest(request("USAGE_DATA_ROUTER"), registry);
        assertEquals("e", response.getProperties().get("endpoint"));
        assertEquals("id", response.getUuid());
        // A successful answer carries no fault.
        assertNull(response.getFault());
    }

    @Test
    public void unknownOrUnregisteredServicesAreAnsweredWithAnIgnoredFault() {
        final ServiceRegistry registry = new ServiceRegistryEnumImpl();
        // The lower-case spelling is not matched, so the lookup is case-sensitive.
        assertEquals("Request.Ignored", ServiceRegistryUtils.processServiceRegistryRequest(request("usage_data_router"), registry).getFault().getFaultCode());
        // A known service that was never registered in this registry is also ignored.
        assertEquals("Request.Ignored", ServiceRegistryUtils.processServiceRegistryRequest(request("HELP_DATA_SERVICE"), registry).getFault().getFaultCode());
        // A request with null properties gets the same fault rather than an exception.
        assertEquals("Request.Ignored", ServiceRegistryUtils.processServiceRegistryRequest(new ServiceRegistryRequestMessageDO(null), registry).getFault().getFaultCode());
        // The null registry answers every known service with an empty end point.
        final ServiceRegistryResponseMessageDO response = ServiceRegistryUtils.processServiceRegistryRequest(request("HELP_DATA_SERVICE"), new ServiceRegistryNullImpl());
        // The null registry answer has no message faults at all.
        assertTrue(response.getMessageFaults().isEmpty());
        assertEquals("", response.getProperties().get("endpoint"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void registeringAnUnknownNameFails() {
        // Registering an identifier that the factory made for an unknown name is rejected with
        // IllegalArgumentException.
        new ServiceRegistryEnumImpl().registerService(ServiceIdentifierFactory.getIdentifier("NO_SUCH"), Collections.<String, String>emptyMap());
    }
}
