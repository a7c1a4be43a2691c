/*
 * Uses JavaBeans introspection to find a bean's property by name and to call its read or write
 * method. Lookups and reads log their failures and return null. Writes throw
 * IllegalArgumentException, so the caller decides what the user is told.
 */
package com.mathworks.page.plottool.propertyeditor;

import com.mathworks.page.plottool.ErrorHandler;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Reads and writes the properties of the beans that stand for graphics objects. Property names
 * are matched without regard to case, as the graphics system matches them.
 */
public final class BeanManager {
    private BeanManager() {
    }

    /** The bean's property of that name, or null when the bean is null or has no such property. */
    public static PropertyDescriptor getProperty(Object bean, String name) {
        if (bean == null || name == null) {
            return null;
        }
        try {
            // Walks all the descriptors of the bean's class and returns the first whose name
            // matches without regard to case. If two names differ only by case, the first in the
            // introspector's order wins.
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (pd.getName().equalsIgnoreCase(name)) {
                    return pd;
                }
            }
        } catch (IntrospectionException e) {
            ErrorHandler.showJavaException("BeanManager.getProperty (\"" + name + "\")", e);
        }
        return null;
    }

    /** The property's value, or null when there is no such property or it can't be read. */
    public static Object getPropertyValue(Object bean, PropertyDescriptor property) {
        // A write-only property has no read method, so it yields null, the same as a missing one.
        if (bean == null || property == null || property.getReadMethod() == null) {
            return null;
        }
        try {
            // An exception thrown by the getter comes back wrapped, and it is logged here rather
            // than passed on.
            return property.getReadMethod().invoke(bean);
        } catch (Exception e) {
            ErrorHandler.showJavaException("BeanManager.getPropertyValue (\"" + property.getName() + "\")", e);
            return null;
        }
    }

    /**
     * Sets the property's value.
     * @throws IllegalArgumentException when the bean has no such writable property, or refuses
     * the value
     */
    public static void setPropertyValue(Object bean, PropertyDescriptor property, Object value) {
        if (bean == null || property == null || property.getWriteMethod() == null) {
            // When property is null, the message simply leaves out the name.
            throw new IllegalArgumentException("No writable property "
                    + (property == null ? "" : property.getName()) + " in " + bean);
        }
        try {
            property.getWriteMethod().invoke(bean, value);
        } catch (Exception e) {
            // Unwraps the cause, so the exception carries the setter's own error rather than the
            // reflective wrapper. When there is no cause, such as for a wrong argument type, the
            // reflective exception itself is kept.
            throw new IllegalArgumentException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
