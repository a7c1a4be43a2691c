/*
 * Two ways to register JSON converters: with a __type__ tag name, or as a plain adapter.
 */
package com.mathworks.messageservice.json;

import com.mathworks.messageservice.json.converters.JSONTypeConverter;

public interface JSONCustomConverters {
    void registerConverter(Class clazz, String property, JSONTypeConverter converter);

    void registerConverter(Class<?> clazz, Object converter);
}
