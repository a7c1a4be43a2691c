package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerOrLocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSFTPCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchTunneler;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.RcpCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.RshShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.WindowsRcpCopier;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides {@link Protocol} instances based on the {@link Command} to execute.
 * 
 * <p>Protocols may be added using {@link #registerProtocol(Class, Class)} method,
 * which makes them available via other {@code get} methods.
 * 
 * <p> Each Protocol instance has an associated Command class returned by
 * {@link Protocol#getCommandClass()} accepted by a Protocol.
 * The Protocols for a given Command class are found by traversing the class
 * hierarchy of the Command subclass.
 */
public final class ProtocolProvider {
    /**
     * Built when the class loads, so the default registrations below run once, before any caller
     * can reach the instance.
     */
    private static final ProtocolProvider INSTANCE = new ProtocolProvider();

    // Protocol classes registered per Command class; the Protocol instances
    // are created lazily.
    private LazyProtocolMap fProtocolSetByCommand;

    /**
     * Each registration is put in front of the earlier ones, so the last one registered for a
     * command is tried first. On Windows the ShellCommand order ends up JSchShellSender,
     * RshShellSender, PeerOrLocalShellSender.
     */
    private ProtocolProvider() {
        // Create the sender map so we can register default ShellCommandSenders
        fProtocolSetByCommand = new LazyProtocolMap();

        // On Windows, prefer the PeerOrLocal shell sender.
        PathUtils.Platform localPlatform = PathUtils.Platform.getLocal();
        final boolean isWindows = localPlatform.getPlatformType().isWindows();
        if (isWindows) {
            registerProtocol(ShellCommand.class, PeerOrLocalShellSender.class);
        }

        // Register default implementations of ShellCommandSenders.
        registerProtocol(ShellCommand.class, RshShellSender.class);
        // Registered last, so JSchShellSender heads the ShellCommand list and is what
        // getRecommendedProtocol returns for a shell command.
        registerProtocol(ShellCommand.class, JSchShellSender.class);

        // Register default implementations of CopyCommandSenders.
        if (isWindows) {
            registerProtocol(CopyCommand.class, WindowsRcpCopier.class);
        } else {
            registerProtocol(CopyCommand.class, RcpCopier.class);
        }
        registerProtocol(CopyCommand.class, JSchSFTPCopier.class);
        // The resulting CopyCommand order is JSchCopier, JSchSFTPCopier, then the rcp copier for
        // this platform.
        registerProtocol(CopyCommand.class, JSchCopier.class);
        
        // Register default implementations of TunnelProvisionCommandSenders.
        registerProtocol(TunnelCommand.class, JSchTunneler.class);
    }

    /**
     * Returns the singleton instance of the ProtocolProvider class.
     * @return the ProtocolProvider instance.
     */
    public static ProtocolProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a {@link Protocol} for a given {@link Command}. The most
     * recently registered Protocol takes priority over those registered before.
     * @param commandClass {@link Class} implementing the {@link Command}.
     * @param protocolClass {@link Class} implementing the {@link Protocol}.
     */
    public synchronized void registerProtocol(Class<? extends Command> commandClass, Class<? extends Protocol> protocolClass) {
        // Registering a class that is already listed for the command moves it to the front rather
        // than adding a second entry.
        fProtocolSetByCommand.put(commandClass, protocolClass);
    }

    /**
     * Gets all registered {@link Protocol}s.
     * @return All relevant Protocol instances currently available.
     */
    public Set<Protocol> getAllAvailableProtocols() {
        return fProtocolSetByCommand.getAllProtocols();
    }
    
    /**
     * Gets {@link Protocol} instances which execute a given {@link Command}.
     * @param commandClass the {@link Class} to use for the look-up.
     * @return An ordered list of Protocol instances.
     * @throws NoMatchingProtocolException If no Protocol exists that handles
     * the given Command.
     */
    List<Protocol> getProtocolsForCommand(Class<? extends Command> commandClass) 
            throws NoMatchingProtocolException {
        
        Set<Protocol> result = new LinkedHashSet<Protocol>();
        for (Protocol uc : getRegisteredProtocols(commandClass)) {
            result.add(uc);
        }
        return new LinkedList<Protocol>(result);
    }

    /**
     * Returns the list of available protocol types.    
     * The list will contain each type just once.
     * @return the list of available protocol types.
     */
    public List<String> getProtocolTypes() {
        Set<String> result = new LinkedHashSet<String>();
        // getAllProtocols creates every registered protocol that does not exist yet, so this can
        // throw ProtocolCreationException for any class that cannot be instantiated.
        Set<Protocol> protocols = fProtocolSetByCommand.getAllProtocols();
        for (Protocol protocol : protocols) {
            result.add(protocol.getProtocolType());
        }
        return new LinkedList<String>(result);
    }

     /**
      * Returns the list of available protocol types for a Command.
      * The list will contain each type just once.
      * <p>
      * The protocol types are returned in the same order as
      * {@link  #getProtocolsForCommand(Class)}.
      * 
      * @param commandClass Class implementing {@link Command}.
      * @return The list of available protocol types for a Command.  The list
      * will contain each type just once.
      * @throws NoMatchingProtocolException If no Protocol exists that handles
      * the given Command.
      */ 
    public List<String> getProtocolTypes(Class<? extends Command> commandClass) 
            throws NoMatchingProtocolException {
        
        // A null class would otherwise yield an empty hierarchy and a NoMatchingProtocolException
        // instead of failing here.
        assert commandClass != null;
        
        List<String> result = new LinkedList<String>();
        
        for (Protocol protocol : getRegisteredProtocols(commandClass)) {
            result.add(protocol.getProtocolType());
        }
        
        return result;
    }
    
    /**
     * Returns the registered protocol with the given protocol type.
     * @param protocolType string encoded protocol type. 
     * @return the Protocol with the given type if such Protocol has been 
     * registered already.
     * @throws NoSuchProtocolException if a Protocol with the given type
     * cannot be found.
     */
    public Protocol getProtocolByType(String protocolType) throws NoSuchProtocolException {
        // Protocols are scanned in command-registration order and then by priority, and the first
        // type match wins. Every registered protocol is instantiated on the way, and a null type
        // never matches, so it ends in NoSuchProtocolException.
        for (Protocol p : fProtocolSetByCommand.getAllProtocols()) {
            if (p.getProtocolType().equals(protocolType)) {
                return p;
            }
        }
        throw new NoSuchProtocolException(protocolType);
    }
    
    /**
     * Returns the Command class supported by the Protocol with the given Protocol type.
     * @param protocolType string encoded protocol type.
     * @return {@link Class} object implementing {@link Command} interface.
     * @throws NoSuchProtocolException if a Protocol with the given type 
     * cannot be found.
     */
    public Class<? extends Command> getCommandClassByProtocolType(String protocolType)
            throws NoSuchProtocolException {
        
        return getProtocolByType(protocolType).getCommandClass();
    }
    
    /**
     * Returns ordered list of Protocols that can execute the given Command instance.
     * @param commandClass The Command for which the list of Protocols must be returned.
     * @return list of Protocols that can execute the given Command.
     * @throws NoMatchingProtocolException if no Protocol can execute the given Command.
     */
    private List<Protocol> getRegisteredProtocols(Class<? extends Command> commandClass)
            throws NoMatchingProtocolException {

        Set<Protocol> protocols = new LinkedHashSet<Protocol>();
        
        // The hierarchy order sets the priority: protocols for the exact class come first, then
        // those for superclasses and interfaces, breadth-first. The LinkedHashSet keeps a protocol
        // at the first place it was reached.
        for (Class<? extends Command> cmdCls : getInterfacesAndClasses(commandClass)) {
            if (fProtocolSetByCommand.containsKey(cmdCls)) {
                protocols.addAll(fProtocolSetByCommand.get(cmdCls));
            }
        }
        
        // Also reached for a null commandClass, because its hierarchy is empty.
        if (protocols.isEmpty()) {
            throw new NoMatchingProtocolException(commandClass);
        }

        // return copy
        return new LinkedList<Protocol>(protocols);
    }
    
    /**
     * Returns ordered list of Command subclasses and Command interfaces in the object hierarchy for the given Command.
     * @param commandClass The Command for which the list of object should be created.
     * @return list of Commands interfaces and superclasses in the object hierarchy of the given Command.
     */
    static List<Class<? extends Command>> getInterfacesAndClasses(Class<? extends Command> commandClass) {
        // Breadth-first walk: the class, then its superclass, then its declared interfaces, each
        // taken in turn. Null entries and types not assignable to Command are dropped and their
        // ancestors are not explored. For SimpleShellCommand, Object is dropped and ShellCommand
        // follows SimpleShellCommand.
        LinkedHashSet<Class<? extends Command>> objects = new LinkedHashSet<Class<? extends Command>>();
        List<Class<?>> processQueue = new LinkedList<Class<?>>();
        
        processQueue.add(commandClass);
        while (!processQueue.isEmpty()) {
            Class<?> p = processQueue.remove(0);
            // If p does not implement Command, it will not be added
            // to the objects list of Commands.
            if (p != null && Command.class.isAssignableFrom(p)) {
                // An interface reached through several paths keeps only its first position.
                objects.add(p.asSubclass(Command.class));
                processQueue.add(p.getSuperclass());
                processQueue.addAll(Arrays.asList(p.getInterfaces()));
            }
        }

        return new LinkedList<Class<? extends Command>>(objects);
    }
    
    /**
     * Maps Command classes to Protocol classes, creating each Protocol
     * instance on first use.
     */
    private static final class LazyProtocolMap {
        /**
         * For each command class, its protocol classes in priority order, most recently registered
         * first.
         */
        private Map<Class<? extends Command>, LinkedHashSet<Class<? extends Protocol>>> fProtocolClassSetByCommandClass;
        /**
         * One instance per protocol class, so a protocol registered for several commands is the
         * same object wherever it is returned.
         */
        private Map<Class<? extends Protocol>, Protocol> fProtocolInstances;
        
        public LazyProtocolMap() {
            fProtocolClassSetByCommandClass = 
                new LinkedHashMap<Class<? extends Command>, LinkedHashSet<Class<? extends Protocol>>>();
            
            fProtocolInstances = 
                new LinkedHashMap<Class<? extends Protocol>, Protocol>();
        }
        /**
         * Adds the protocol class to the sender map; note that adding a
         * Protocol class to the map does <b>not</b> instantiate the 
         * Protocol; this is done in #get().
         * 
         * @param commandCls {@link Class} implementing the {@link Command}
         * @param protocolCls {@link Class} implementing a {@link Protocol}
         */
        public synchronized void put(Class<? extends Command> commandCls, 
                        Class<? extends Protocol> protocolCls) {

            // The list is copied, the new class is prepended, and the set is rebuilt.
            // LinkedHashSet keeps the first occurrence, so re-adding a class moves it forward: [A,
            // B] followed by put B gives [B, A].
            LinkedHashSet<Class<? extends Protocol>> protocolClasses = fProtocolClassSetByCommandClass.get(commandCls);
            LinkedList<Class<? extends Protocol>> newProtocolClasses;
            if (protocolClasses == null) {
                newProtocolClasses = new LinkedList<Class<? extends Protocol>>();
            } else {
                newProtocolClasses = new LinkedList<Class<? extends Protocol>>(protocolClasses);
            }
            
            newProtocolClasses.addFirst(protocolCls);
            
            // When adding a class here, that class should be in the front of
            // the list; that is, it takes priority over pre-existing
            // Protocols.
            fProtocolClassSetByCommandClass.put(commandCls, 
                    new LinkedHashSet<Class<? extends Protocol>>(newProtocolClasses));
        }

        /**
         * Gets a set of instantiated Protocol objects.
         * This method will instantitate a set of Protocols if needed.
         * @param commandCls {@link Class} implementing the {@link Command}
         * @return A set of Senders implementing the given {@link Command}.
         */
        public synchronized Set<Protocol> get(Class<? extends Command> commandCls) {
            if (!fProtocolClassSetByCommandClass.containsKey(commandCls)) {
                // Returns null, not an empty set, for an unknown command; ProtocolProvider checks
                // containsKey before calling.
                return null;
            }
            
            Set<Protocol> protocols = new LinkedHashSet<Protocol>();
            for (Class<? extends Protocol> pc : fProtocolClassSetByCommandClass.get(commandCls)) {
                protocols.add(getProtocol(pc));
            }
            return protocols;
        }
        
        private Protocol getProtocol(Class<? extends Protocol> pc) {
            // Instantiate Protocol if needed
            if (!fProtocolInstances.containsKey(pc)) {
                Protocol ucInstance;
                try {
                    // Needs an accessible no-argument constructor. The instance is cached only on
                    // success, so a class that fails is retried on every lookup.
                    ucInstance = pc.newInstance();
                    fProtocolInstances.put(pc, ucInstance);
                } catch (InstantiationException e) {
                    // Wrapped unchecked so get and getAllProtocols need no throws clause.
                    throw new ProtocolCreationException(pc, e);
                } catch (IllegalAccessException e) {
                    throw new ProtocolCreationException(pc, e);
                }
            }
            return fProtocolInstances.get(pc);
        }
        
        
        /**
         * Checks if a Command implementation is contained in the map or not.
         * @param commandCls {@link Class} implementing {@link Command}.
         * @return true if the Command is a key in the map; false otherwise.
         */
        public synchronized boolean containsKey(Class<? extends Command> commandCls) {
            return fProtocolClassSetByCommandClass.containsKey(commandCls);
        }
        
        /**
         * Gets all Protocols from the map, will instantiate all Protocols not
         * yet in the map.
         * @return A set of all Protocols in the map.
         */
        public synchronized Set<Protocol> getAllProtocols() {
            Set<Protocol> protocols = new LinkedHashSet<Protocol>();
            for (Set<Class<? extends Protocol>> protocolClsSet : fProtocolClassSetByCommandClass.values()) {
                for (Class<? extends Protocol> protocolCls : protocolClsSet) {
                    protocols.add(getProtocol(protocolCls));
                }
            }
            return protocols;
        }
        
        /**
         * Exception thrown when ProtocolProvider cannot create a concrete {@link Protocol} instance for a 
         * given Protocol implementation {@link Class}.
         */
        public static final class ProtocolCreationException extends RuntimeException {
            private ProtocolCreationException(Class<? extends Protocol> protocolCls, Throwable t) {
                super("Cannot create an instance of protocol " + protocolCls.getSimpleName() + ".", t);
            }
        }
    }
}
