/*
 * Contract for copying properties between objects and converting values; converters are registered
 * as Commons BeanUtils Converter instances, one per target class.
 */
package com.mathworks.matlabserver.internalservices.converter;

import org.apache.commons.beanutils.Converter;

/**
 * Copies bean properties from one object to another and converts values between types.
 */
public interface BeanConverter {

    void registerConverter(Converter converter, Class type);

    void copyProperties(Object dest, Object src);

    <T> T convert(Object value, Class<T> type);
}
