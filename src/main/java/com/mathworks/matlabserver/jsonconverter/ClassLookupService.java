/*
 * Maps message classes to string identifiers and back, and lists the known request and response
 * classes.
 */
package com.mathworks.matlabserver.jsonconverter;

import java.util.Collection;

public interface ClassLookupService {
    Collection<Class> getRequestClasses();

    Collection<Class> getResponseClasses();

    String getIdFromClass(Class theClass);

    Class getClassForId(String id);
}
