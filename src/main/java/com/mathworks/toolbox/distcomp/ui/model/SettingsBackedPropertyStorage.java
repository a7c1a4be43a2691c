package com.mathworks.toolbox.distcomp.ui.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SettingsBackedPropertyStorage extends PropertyChangeSupportAdaptor implements PropertyStorage, Destroyable  {
    private static final String VALUE_CHANGED_PROPERTY = "ValueChanged"; 
    
    public SettingsBackedPropertyStorage() {
        super();
    }

    @Override
    public void destroy() {
    }
    
    @Override
    public Object get() {
        return null;
    }

    @Override
    public void set(Object value) {
    }
    
    /**
     * Any list coming in from the settings is converted to an array of strings
     */
    private static Object massageDataFromSettings(Object data) {
        // Any List becomes a String array, e.g. ["a","b"] gives {"a","b"}. A non-String element
        // makes toArray throw ArrayStoreException. Other collections, such as sets, pass through
        // unchanged.
        if (data instanceof List) {
            return ((Collection<String>) data).toArray(new String[((Collection<String>) data).size()]);
        } else {
            return data;
        }
    }
    
    /**
     * Anything that is an array going out needs to be converted to a list
     */
    private static Object massageDataForSettings(Object data) {
        // Any Object array becomes a new mutable ArrayList with the same elements. Primitive
        // arrays such as int[] are not Object[] and pass through unchanged.
        if (data instanceof Object[]) {
            List<Object> listOfStrings = new ArrayList<Object>() ;
            listOfStrings.addAll(Arrays.asList((Object[]) data));
            return listOfStrings;
        } else {
            return data;
        }
    }
    
}
