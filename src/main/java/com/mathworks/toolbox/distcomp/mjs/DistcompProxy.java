/*
 * Base for values that carry a remote object across the network as a byte array. The byte array
 * holds a serialized MarshalledObject. The version fields are filled in when the proxy is built on
 * the origin side and travel with the serialized proxy. The receiving side can then check
 * compatibility with isCompatibleVersion before unwrapping the object with getSerializedProxy.
 * Subclasses pass the remote object to the constructor, which serializes it at once.
 */
package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

public abstract class DistcompProxy implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Holds an ObjectOutputStream encoding of a MarshalledObject that wraps the proxy, so it takes
     * two layers of deserialization to recover it.
     */
    private byte[] fSerializedProxy;
    
    // Version information as seen on the origin side; these instance fields travel
    // with the serialized proxy, so the accessors report the origin's values.
    private int VERSION_NUM_ON_ORIGIN = 22;
    /**
     * Plain instance fields, not constants, so the values set when the proxy was built are the
     * ones serialized and read by the accessors.
     */
    private String VERSION_STRING_ON_ORIGIN = Version.VERSION_STRING;
    /**
     * Field initializers run in textual order, so VERSION_NUM_ON_ORIGIN is already 22 when this
     * release string is derived from it.
     */
    private String RELEASE_STRING_ON_ORIGIN = Version.getReleaseStringFromNumber(VERSION_NUM_ON_ORIGIN);
    private int MINIMUM_COMPATIBLE_VERSION_NUM_ON_ORIGIN = 21;
    private String MINIMUM_COMPATIBLE_VERSION_STRING_ON_ORIGIN = Version.MINIMUM_COMPATIBLE_VERSION_STRING;
    /**
     * Derived in the same way from the minimum compatible number 21, which is set on the line
     * above.
     */
    private String MINIMUM_COMPATIBLE_RELEASE_STRING_ON_ORIGIN = Version.getReleaseStringFromNumber(MINIMUM_COMPATIBLE_VERSION_NUM_ON_ORIGIN);

    /**
     * Constructor taking a remote object and serializing it using java serialization.  The proxy
     * is then transportable to disparate systems across the network.
     * 
     * @param proxy
     * @throws SerializeProxyException
     */
    protected DistcompProxy(final Distcomp proxy) throws SerializeProxyException {
        // Runs after all field initializers, so the version fields are already set when the proxy
        // bytes are produced.
        this.setSerializedProxy(proxy);
    }

    
    
    
    /**
     * Method returning the object held in serialized form by this proxy.
     * 
     * @return the deserialized object
     * @throws DeserializeProxyException if the object cannot be deserialized
     */
    protected Object getSerializedProxy() throws DeserializeProxyException {
        /* Deserialize the returned proxy */
        Object retval = null;
        try {
            // Reads the outer layer back into a MarshalledObject, then get() deserializes the
            // inner layer to give the original object.
            final ByteArrayInputStream bais = new ByteArrayInputStream(this.fSerializedProxy);
            final ObjectInputStream ois = new ObjectInputStream(bais);

            final MarshalledObject<?> marshalledObject = (MarshalledObject<?>) ois.readObject();
            retval = marshalledObject.get();
            // Closing only releases an in-memory stream; on an exception the
            // DeserializeProxyException below carries the cause.
            ois.close();
        }
        catch (final ClassNotFoundException | IOException e) {
            throw new DeserializeProxyException(e);
        }
        return retval;
    }

    
    
    
    /**
     * Method setting the serialized version of an object.
     * 
     * @throws SerializeProxyException if the object cannot be serialized
     */
    protected void setSerializedProxy(final Object proxy) throws SerializeProxyException {
        try {
            /* Serialize the remote proxy */
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(baos);

            // MarshalledObject serializes the proxy at construction and records codebase
            // annotations for its classes. The outer stream then serializes that wrapper.
            oos.writeObject(new MarshalledObject<Object>(proxy));
            oos.close();

            /* Record the proxy locally */
            this.fSerializedProxy = baos.toByteArray();
        } catch (final IOException e) {
            throw new SerializeProxyException(e);
        }
    }
    
    
    
    
    ////////////////////////////////////////////////////////////////////////////////
    // Version methods
    //
    
    
    
    public boolean isCompatibleVersion() {
        // The check uses the origin's version numbers, 22 and 21 when built by this code, not any
        // values on the receiving side.
        return Version.isCompatibleServerVersion(VERSION_NUM_ON_ORIGIN, MINIMUM_COMPATIBLE_VERSION_NUM_ON_ORIGIN);
    }



    public String getReleaseString() {
        return RELEASE_STRING_ON_ORIGIN;
    }



    public String getVersionString() {
        return VERSION_STRING_ON_ORIGIN;
    }



    public int getVersionNumber() {
        return VERSION_NUM_ON_ORIGIN;
    }



    public String getMinimumCompatibleReleaseString() {
        return MINIMUM_COMPATIBLE_RELEASE_STRING_ON_ORIGIN;
    }



    public String getMinimumCompatibleVersionString() {
        return MINIMUM_COMPATIBLE_VERSION_STRING_ON_ORIGIN;
    }

    

    public int getMinimumCompatibleVersionNumber() {
        return MINIMUM_COMPATIBLE_VERSION_NUM_ON_ORIGIN;
    }
    
    
    
    
    ////////////////////////////////////////////////////////////////////////////////
    // Classes
    //
    
    
    private static class I18nRemoteException extends RemoteException implements I18nMatlabIdentifiedException {

        /**
         * Each exception has its own creator, used to render the message ID as plain or localized
         * text.
         */
        private final XMLMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;

        /**
         * Without a cause, the superclass message is left unset; the overridden getters supply the
         * text.
         */
        protected I18nRemoteException(final BaseMsgID messageID) {
            fMessageID = messageID;
        }

        protected I18nRemoteException(final BaseMsgID messageID, final Throwable cause) {
            super("", cause);
            fMessageID = messageID;
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            // Same catalogId:messageId form as DistcompException.
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
        }

    }

    public static class SerializeProxyException extends I18nRemoteException {

        public SerializeProxyException() {
            // The message ID is fixed per subclass, so callers pass at most a cause.
            super(new mjs.UnableToSerializeProxy());
        }

        public SerializeProxyException(Throwable cause) {
            super(new mjs.UnableToSerializeProxy(), cause);
        }

    }

    public static class DeserializeProxyException extends I18nRemoteException {

        public DeserializeProxyException() {
            // Mirrors SerializeProxyException, but with the deserialization message ID.
            super(new mjs.UnableToDeserializeProxy());
        }

        public DeserializeProxyException(Throwable cause) {
            super(new mjs.UnableToDeserializeProxy(), cause);
        }

    }

}
