/*
 * Checks ClassLookupServiceImpl, which maps message identifiers to message classes in both
 * directions and keeps request classes and response classes in separate sets.
 */
package com.mathworks.matlabserver.jsonconverter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.message.MLSResponseMessage;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;

import org.junit.Test;

public class ClassLookupServiceImplTest {

    private final ClassLookupService lookup = new ClassLookupServiceImpl();

    @Test
    public void responsesAndRequestsAreKeptApartAndMapBothWays() {
        assertTrue(lookup.getResponseClasses().contains(EvalResponseMessageDO.class));
        assertFalse(lookup.getRequestClasses().contains(EvalResponseMessageDO.class));
        assertTrue(lookup.getRequestClasses().contains(EvalRequestMessageDO.class));
        // The class name is passed as the assertion message, so a response type that ends up in
        // the request set is named when the test fails.
        for (Class theClass : lookup.getRequestClasses()) {
            assertFalse(theClass.getName(), MLSResponseMessage.class.isAssignableFrom(theClass));
        }
        // In these examples the identifier is the class name without its DO suffix.
        assertEquals("EvalRequestMessage", lookup.getIdFromClass(EvalRequestMessageDO.class));
        assertEquals(EvalResponseMessageDO.class, lookup.getClassForId("EvalResponseMessage"));
    }

    @Test
    public void unknownIdentifiersAndClassesGiveNull() {
        // The full class name, with its DO suffix, is not an identifier, so lookup does not fall
        // back to class names.
        assertNull(lookup.getClassForId("EvalRequestMessageDO"));
        // An abstract base class has no identifier and gives null rather than an error.
        assertNull(lookup.getIdFromClass(AbstractComputeRequestMessageDO.class));
    }
}
