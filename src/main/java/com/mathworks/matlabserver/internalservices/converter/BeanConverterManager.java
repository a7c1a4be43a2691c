/*
 * Creates one BeanConverterImpl when the class loads and returns that same instance to every
 * caller, so any state it keeps is shared.
 */
package com.mathworks.matlabserver.internalservices.converter;

/**
 * Hands out the BeanConverter that the beans use to copy themselves.
 */
public final class BeanConverterManager {

    private static final BeanConverter BEAN_CONVERTER = new BeanConverterImpl();

    private BeanConverterManager() {
    }

    public static BeanConverter getBeanConverter() {
        return BEAN_CONVERTER;
    }
}
