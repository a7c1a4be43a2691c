package com.mathworks.matlabserver.internalservices.converter;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

import java.util.Date;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.Converter;

/**
 * Default implementation for {@link BeanConverter} that uses apache {@link BeanUtilsBean}.
 */
public final class BeanConverterImpl implements BeanConverter {

    /**
     * Each instance owns its own BeanUtilsBean, so converters registered here stay local to this
     * converter and do not touch the static BeanUtils defaults.
     */
    private final BeanUtilsBean beanUtilsBean = new BeanUtilsBean();
        
    /**
     * Constructor for default implementation of {@link BeanConverter}.
     **/
    public BeanConverterImpl() {
        // register a date converter that clones the Date object
        final ConvertUtilsBean convertUtils = beanUtilsBean.getConvertUtils();
        // Any Date converter already present is dropped so that the cloning one below is what
        // copies Date properties. Copied beans then get their own Date object rather than sharing
        // the source's mutable instance.
        if(convertUtils.lookup(Date.class) != null) {
            convertUtils.deregister(Date.class);
        }
        convertUtils.register(new DateConverter(), Date.class);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void registerConverter(final Converter converter, final Class type) {
        beanUtilsBean.getConvertUtils().register(converter, type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyProperties(final Object dest, final Object src) {
        // Message containers are refused on either side; callers must go through convert(...) for
        // them.
        if (dest instanceof MessageContainerDO || src instanceof MessageContainerDO) {
            throw new IllegalArgumentException("Invoking copyProperties(...) on a message conatiner is not supported, instead use the convert(...) method");
        }
        try {
            beanUtilsBean.copyProperties(dest, src);
        } catch(final Exception e) {
            // Reflection and access failures from BeanUtils are rethrown unchecked, with the
            // original exception kept as the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T convert(final Object value, final Class<T> type) {
        Object obj = beanUtilsBean.getConvertUtils().convert(value, type);
        // Throws ClassCastException if the registered converter returns an object that is not of
        // the requested type.
        return type.cast(obj);
    }

    /**
     * This date converter takes a {@link Date } object and creates a clone of it, which is then returned.
     */
    private static class DateConverter implements Converter {
        @Override
        public Object convert(final Class type, final Object value) {
            Object retval = null;
            // Any non-Date value, including null, converts to null, whatever type was requested.
            if(value instanceof Date) {
                retval = ((Date)value).clone();
            }
            return retval;
        }
    }
    
}
