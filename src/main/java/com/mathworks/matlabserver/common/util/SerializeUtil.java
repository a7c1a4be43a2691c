/*
 * Converts objects to and from Java serialization bytes, MIME Base64 text and java.beans XML. The
 * private byte helpers log failures and return null, and passAcrossClassLoaders chains them to
 * build a copy. The XML methods also log and return null, while the Base64 pair lets exceptions
 * reach the caller.
 */
package com.mathworks.matlabserver.common.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

import java.util.Base64;

/**
 * SerializeUtil defines serialization helper functions.
 */
public class SerializeUtil {

    private static final Logger logger = Logger.getLogger(SerializeUtil.class.getName());

    /**
     * If serializing fails, toByte yields null and toObject then fails on the null array and logs,
     * so the result is null rather than an exception.
     */
    public static Serializable passAcrossClassLoaders(final Serializable in) {
        return toObject(toByte(in));
    }

    /**
     * Closing the ObjectOutputStream flushes its buffered data into bs, so the bytes are read only
     * after that close. Closing a ByteArrayOutputStream has no effect, so closing bs first loses
     * nothing.
     */
    private static byte[] toByte(final Serializable obj) {

        byte[] retval = null;
        try {

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bs);
            os.writeObject(obj);

            bs.close();
            os.close();
            retval = bs.toByteArray();

        } catch (IOException e) {
            logger.severe(e.toString());
        }
        return retval;
    }

    private static Serializable toObject(final byte[] bytes) {

        Serializable retval = null;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            Object obj = ois.readObject();
            // A serialized null fails this test and gives null, as does any read failure such as a
            // missing class.
            if (obj instanceof Serializable) {
                retval = (Serializable) obj;
            }
        } catch (Exception e) {
            logger.severe(e.toString());
        }

        return retval;
    }

    /**
     * Serialize an object into an xml string.
     *
     * @param obj the object to serialize
     * @return the xml string serialized from the object
     */
    public static String toXML(Object obj) {
        if (obj == null) {
            return null;
        }

        String retval = null;
        byte[] bytes = null;
        XMLEncoder en = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            en = new XMLEncoder(bos);
            en.writeObject(obj);
        } catch (Exception e) {
            logger.severe(e.getMessage());
        } finally {
            // The encoder's close writes the end of the document, so the bytes are taken only
            // after it; if the encoder was never created, null is returned.
            if (en != null) {
                en.close();
                bytes = bos.toByteArray();
                IOUtils.closeQuietly(bos);
            }

        }

        if (bytes != null) {
            // Uses the platform default charset, the same one getBytes uses in fromXML, so a round
            // trip on one JVM keeps the text.
            retval = new String(bytes);
        }

        return retval;
    }

    /**
     * Deserialize an object from an xml string.
     *
     * @param xml - the xml string representing the object.
     * @param theClass - the expected type of the object.
     *
     * @return - the deserialized object
     */
    public static <T> T fromXML(String xml, final Class<T> theClass) {
        return fromXML(xml, theClass, null);
    }

    /**
     * Deserialize an object from an xml string, using the given class loader
     * (which may be null) for instantiating objects.
     */
    public static <T> T fromXML(String xml, final Class<T> theClass, final ClassLoader classLoader) {
        if (xml == null) {
            return null;
        }

        T retval = null;
        XMLDecoder decoder = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
            // Null owner and exception listener keep XMLDecoder's defaults; the given loader
            // resolves classes named in the XML.
            decoder = new XMLDecoder(bis, null, null, classLoader);
            Object obj = decoder.readObject();
            // A result of another type throws ClassCastException, which is caught and logged like
            // a parse failure, so null is returned.
            retval = theClass.cast(obj);
        } catch (Exception e) {
            logger.severe(e.getMessage());
        } finally {
            if (decoder != null) {
                decoder.close();
            }
        }
        return retval;
    }

    /**
     * Unlike toByte, failures propagate to the caller.
     */
    public static String toBase64(Object obj) throws Exception {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bs);
        os.writeObject(obj);
        bs.close();
        os.close();

        String str = Base64.getMimeEncoder().encodeToString(bs.toByteArray());
        return str;
    }

    public static Object fromBase64(String str) throws Exception {
        Base64.Decoder decoder = Base64.getMimeDecoder();
        byte[] bytes = decoder.decode(str);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object obj = ois.readObject();
        return obj;
    }
        /**
         * A non-Serializable argument throws ClassCastException here, before toByte's error
         * handling; a serialization failure gives null.
         */
        public static byte[] createByteArray(final Object obj){
        return toByte((Serializable)obj);
    }
}
