/*
 * Builds, once at construction, two bidirectional maps between string identifiers and message
 * classes, reading them from a properties bundle. A class goes into the response map if it
 * implements MLSResponseMessage and into the request map otherwise. Lookups search both maps and
 * return null when nothing matches. They log a warning on a miss unless the class is a
 * CosgMessageDO or the id has a handler in the Cosg registry. The maps are filled only in the
 * constructor.
 */
package com.mathworks.matlabserver.jsonconverter.impl;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.mathworks.cosg.CosgRegistryFactory;
import com.mathworks.matlabserver.internalservices.cosg.CosgMessageDO;
import com.mathworks.matlabserver.internalservices.message.MLSResponseMessage;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;

import java.util.Collection;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassLookupServiceImpl implements ClassLookupService {
    /**
     * ResourceBundle resolves this base name, for example to a message-indentifier-map.properties
     * file on the classpath.
     */
    private static final String PROPERTY_FILE = "message-indentifier-map";
    private static final Logger logger = Logger.getLogger(ClassLookupServiceImpl.class.getName());
    /**
     * HashBiMap rejects a value that is already bound to another key, so two bundle ids naming the
     * same class make put throw IllegalArgumentException.
     */
    private final BiMap<String, Class> responseIdClassMap = HashBiMap.create();
    private final BiMap<String, Class> requestIdClassMap = HashBiMap.create();

    public ClassLookupServiceImpl() {
        loadMapping();
    }

    @Override
    public Collection<Class> getRequestClasses() {
        // Returns a live view of the map's values, not a copy.
        return requestIdClassMap.values();
    }

    @Override
    public Collection<Class> getResponseClasses() {
        return responseIdClassMap.values();
    }

    @Override
    public String getIdFromClass(Class theClass) {
        // Checks the response map first; a class can sit in only one map, because loadMapping
        // classifies each class the same way every time.
        String id = responseIdClassMap.inverse().get(theClass);
        if (id == null) {
            id = requestIdClassMap.inverse().get(theClass);
        }

        if (id == null) {
            if (!CosgMessageDO.class.isAssignableFrom(theClass)) {
                logger.warning("Unsupported class: " + theClass);
            }
        }

        return id;
    }

    @Override
    public Class getClassForId(String id) {
        Class retval = requestIdClassMap.get(id);
        if (retval == null) {
            retval = responseIdClassMap.get(id);
        }

        if (retval == null) {
            // Ids served by the Cosg registry are expected to be absent from these maps, so they
            // are not logged, but null is still returned.
            if (!CosgRegistryFactory.getRegistry().hasMessageHandler(id)) {
                logger.warning("Unsupported identifier: " + id);
            }
        }

        return retval;
    }

    private void loadMapping() {
        // Load up the property resource bundle
        ResourceBundle bundle = null;
        try {
            bundle = PropertyResourceBundle.getBundle(PROPERTY_FILE);
        } catch (MissingResourceException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        if (bundle != null) {
            Enumeration<String> keys = bundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                String value = bundle.getString(key);
                // A class name that cannot be loaded gives null here and is skipped, so one bad
                // entry does not stop the remaining keys from loading.
                Class theClass = getClassQuietly(value);
                if (theClass != null) {
                    if (MLSResponseMessage.class.isAssignableFrom(theClass)) {
                        responseIdClassMap.put(key, theClass);
                    } else {
                        requestIdClassMap.put(key, theClass);
                    }
                }
            }
        }
    }

    private Class getClassQuietly(String className) {
        Class theClass = null;
        try {
            // Class.forName loads through the caller's class loader and initializes the class.
            theClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            logger.severe("Not found " + e.getMessage());
        }
        return theClass;
    }
}
