/*
 * Reads the command line in two passes. The first loop consumes leading options, resolving globals
 * at once and setting the others aside by key. The globals then pick the command factory and
 * either one protocol or every protocol that can run the command. After the host word, the
 * remaining words go to the factory to create the command. The options set aside are offered first
 * to the factory's parameters and then, through specifyProtocol, to each candidate protocol in
 * turn. The first candidate that takes them all is recorded in the shared CommandSpecifier. Every
 * failure surfaces as one of the nested I18nInternalStateException subclasses.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses the arguments of the command line:
 * <pre>
 *   [-&lt;option&gt; &lt;value&gt; ...] &lt;host&gt;[,&lt;host&gt;...] [&lt;argument&gt; ...]
 * </pre>
 * An option is the resource key of a parameter (see {@link ResourceHandler}) preceded by
 * {@code -}; it is followed by its value unless the parameter's resource gives the value itself,
 * as for a flag. The options are the global ones ({@link GlobalParameter}), those of the command
 * type's {@link CommandFactory}, those of the protocol, and those of one of the protocol's kinds
 * of credential, which they choose. The first word that is not an option lists the hosts; the
 * words after it are the arguments from which the factory creates the command.
 */
final class CommandLineParser {

    private static final String OPTION_PREFIX = "-";
    /**
     * String.split takes a regular expression, in which a comma is literal; trailing empty names
     * are dropped, so "a,b," gives [a, b], but "a,,b" gives [a, , b].
     */
    private static final String HOST_SEPARATOR = ",";

    private final boolean fQuiet;
    private final List<String> fHostnames;
    /**
     * Assigned in the constructor before any protocol is tried, because specifyProtocol writes the
     * chosen protocol and credential into it.
     */
    private final CommandSpecifier fCommandSpecifier;

    CommandLineParser(final String[] args, final FactoryRegistry commandFactoryRegistry,
                      final ResourceHandler resourceHandler) {
        // The global options are read at once; the others wait until the command type and the
        // protocol, which own them, are known.
        final ParameterMap globalMap = new ParameterMap();
        // A LinkedHashMap keeps command-line order, so the option reported as unknown is the first
        // one given. A repeated option keeps its first position but takes the later value.
        final Map<String, String> otherOptions = new LinkedHashMap<String, String>();
        int next = 0;
        // The loop stops at the first word without the prefix, and that word becomes the host
        // list. A value is taken without looking at it, so a value may itself begin with "-".
        while (next < args.length && args[next].startsWith(OPTION_PREFIX)) {
            final String key = args[next++].substring(OPTION_PREFIX.length());
            final Parameter<?> global = findParameter(key, GlobalParameter.GLOBAL_PARAMETERS, resourceHandler);
            final String value;
            // A global whose resource gives a value is a flag and consumes no word. An option not
            // yet known to be global always takes the following word, because whether it is a flag
            // cannot be decided until its owner is known.
            if (global != null && !resourceHandler.getResourceValue(global).isEmpty()) {
                value = resourceHandler.getResourceValue(global);
            } else if (next < args.length) {
                value = args[next++];
            } else {
                // Reached when an option needing a value is the last word.
                throw new CommandLineException(new remote.CommandLineMissingValue(key));
            }
            if (global != null) {
                putValue(global, value, globalMap, resourceHandler);
            } else {
                otherOptions.put(key, value);
            }
        }
        fQuiet = globalMap.getOrSuggest(GlobalParameter.QUIET);

        final String commandType = globalMap.getOrSuggest(GlobalParameter.TYPE);
        // A null factory means the type is unknown; the error lists the registered types.
        final CommandFactory<?> factory = commandFactoryRegistry.getCommandFactory(commandType);
        if (factory == null) {
            throw new CommandLineException(new remote.CommandLineUnknownType(commandType,
                commandFactoryRegistry.getCommandTypes().toString()));
        }
        // An explicitly named protocol is checked against those that can run the command before it
        // is looked up.
        final Protocol protocol = globalMap.containsKey(GlobalParameter.PROTOCOL)
            ? findProtocol(factory.getCommandClass(), globalMap.get(GlobalParameter.PROTOCOL)) : null;
        // Without a chosen protocol, an option may belong to any protocol that can run the
        // command, the recommended first.
        final List<Protocol> protocols = (protocol != null)
            ? Collections.singletonList(protocol) : findProtocols(factory.getCommandClass());

        // With no host word left, the usage for this factory and its candidate protocols is
        // printed before the error is thrown.
        if (next >= args.length) {
            printUsage(factory, protocols, resourceHandler);
            throw new CommandLineException(new remote.CommandLineMissingHosts());
        }
        // Arrays.asList gives a fixed-size list backed by the split array.
        fHostnames = Arrays.asList(args[next++].split(HOST_SEPARATOR));
        // Copied into an ArrayList so the factory gets a list of its own that can be changed.
        final List<String> arguments = new ArrayList<String>(Arrays.asList(args).subList(next, args.length));

        final ParameterMap factoryMap = new ParameterMap();
        final Map<String, String> protocolOptions = new LinkedHashMap<String, String>();
        // Factory parameters win: a key that names both a factory parameter and a protocol
        // parameter goes to the factory alone.
        for (final Map.Entry<String, String> option : otherOptions.entrySet()) {
            final Parameter<?> factoryParameter = findParameter(option.getKey(), factory.getParameterSet(), resourceHandler);
            if (factoryParameter != null) {
                putValue(factoryParameter, option.getValue(), factoryMap, resourceHandler);
            } else {
                protocolOptions.put(option.getKey(), option.getValue());
            }
        }

        final Command command;
        try {
            // The command is created before any protocol is chosen, so protocol and credential
            // options play no part in creating it.
            command = factory.createCommand(factoryMap, arguments);
        } catch (CommandCreationException e) {
            throw new CommandLineException(new remote.CommandLineCommandCreation(e.getLocalizedMessage()));
        }
        // The specifier starts with the explicit protocol or null; specifyProtocol may replace it.
        fCommandSpecifier = new CommandSpecifier(command, protocol);
        // With no options left for a protocol, the specifier keeps the explicit protocol, or null
        // if none was named.
        if (!protocolOptions.isEmpty()) {
            // The options choose the first protocol, the recommended first, that takes them all.
            String unknownKey = null;
            // unknownKey keeps the first candidate's complaint, and success clears it and stops
            // the loop. With candidates [A, B], where A rejects -x and B takes everything,
            // unknownKey becomes "x" and then null, and B is chosen. If every candidate fails, the
            // error names A's key.
            for (final Protocol candidate : protocols) {
                final String key = specifyProtocol(candidate, protocolOptions, resourceHandler);
                if (key == null) {
                    unknownKey = null;
                    break;
                }
                if (unknownKey == null) {
                    unknownKey = key;
                }
            }
            if (unknownKey != null) {
                throw new InvalidParameterException(unknownKey);
            }
        }
    }

    CommandSpecifier getCommandSpecifier() {
        return fCommandSpecifier;
    }

    List<String> getHostnames() {
        return fHostnames;
    }

    /**
     * @return whether to run without asking for anything.
     */
    boolean isQuiet() {
        return fQuiet;
    }

    /**
     * Gives the options to the protocol: those of its parameters, and the rest to the first of its
     * kinds of credential, the default kind first, that has them all. The protocol becomes the
     * chosen one with these parameters and the credential made of its options.
     *
     * @return null if the protocol took all the options, else the first option it could not take.
     */
    private String specifyProtocol(final Protocol protocol, final Map<String, String> options,
                                   final ResourceHandler handler) {
        // The protocol's own parameters are matched first; only the options they leave over are
        // tried as credential options.
        final ParameterSet parameterSet = protocol.getParameterSet();
        final ParameterMap protocolMap = new ParameterMap();
        final Map<String, String> credentialOptions = new LinkedHashMap<String, String>();
        for (final Map.Entry<String, String> option : options.entrySet()) {
            final Parameter<?> parameter = findParameter(option.getKey(), parameterSet, handler);
            if (parameter != null) {
                putValue(parameter, option.getValue(), protocolMap, handler);
            } else {
                credentialOptions.put(option.getKey(), option.getValue());
            }
        }
        CredentialDescription chosen = null;
        ParameterMap credentialMap = null;
        // The first leftover option is the answer unless some kind of credential takes them all; a
        // protocol with no credential parameter returns it directly.
        String unknownKey = credentialOptions.isEmpty() ? null : credentialOptions.keySet().iterator().next();
        if (unknownKey != null && parameterSet.hasCredentialParameter()) {
            final CredentialParameter credentialParameter = parameterSet.getCredentialParameter();
            // A LinkedHashSet tries the default kind first, and only once if it also appears among
            // the possible kinds.
            final Set<CredentialDescription> descriptions = new LinkedHashSet<CredentialDescription>();
            descriptions.add(credentialParameter.getDefaultCredentialDescription());
            descriptions.addAll(credentialParameter.getPossibleCredentialDescriptions());
            for (final CredentialDescription description : descriptions) {
                final ParameterMap map = new ParameterMap();
                String missingKey = null;
                // A kind must take every leftover option, and the first it lacks rules it out. A
                // value that fails to parse throws at once rather than moving on to the next kind.
                for (final Map.Entry<String, String> option : credentialOptions.entrySet()) {
                    final Parameter<?> parameter = findParameter(option.getKey(), description.getParameterSet(), handler);
                    if (parameter == null) {
                        missingKey = option.getKey();
                        break;
                    }
                    putValue(parameter, option.getValue(), map, handler);
                }
                if (missingKey == null) {
                    chosen = description;
                    credentialMap = map;
                    unknownKey = null;
                    break;
                }
            }
        }
        // The specifier is written only after success, so a rejected candidate leaves nothing
        // behind for the next one.
        if (unknownKey != null) {
            return unknownKey;
        }
        fCommandSpecifier.setProtocol(protocol);
        fCommandSpecifier.getProtocolParameterMap().putAll(protocolMap);
        // chosen is null when there were no credential options; the credential fields of the
        // specifier then stay null.
        if (chosen != null) {
            fCommandSpecifier.setCredentialParameter(parameterSet.getCredentialParameter());
            fCommandSpecifier.setCredentialDescription(chosen);
            fCommandSpecifier.setCredentialParameterMap(credentialMap);
            // The credential built from the chosen kind's values is also stored among the protocol
            // parameters, under the protocol's credential parameter.
            fCommandSpecifier.getProtocolParameterMap().put(parameterSet.getCredentialParameter(), chosen.create(credentialMap));
        }
        return null;
    }

    private static Protocol findProtocol(final Class<? extends Command> commandClass, final String protocolType) {
        final List<String> types = protocolTypes(commandClass);
        // Checking the list first lets the error name the protocol types that can run the command.
        if (!types.contains(protocolType)) {
            throw new CommandLineException(new remote.CommandLineUnknownProtocol(protocolType, types.toString()));
        }
        try {
            return ProtocolProvider.getInstance().getProtocolByType(protocolType);
        } catch (NoSuchProtocolException e) {
            throw new CommandLineException(new remote.CommandLineUnknownProtocol(protocolType, types.toString()));
        }
    }

    private static List<Protocol> findProtocols(final Class<? extends Command> commandClass) {
        final List<Protocol> protocols = new ArrayList<Protocol>();
        // Each type goes through findProtocol, so a type that cannot be looked up aborts the whole
        // list.
        for (final String type : protocolTypes(commandClass)) {
            protocols.add(findProtocol(commandClass, type));
        }
        return protocols;
    }

    private static List<String> protocolTypes(final Class<? extends Command> commandClass) {
        try {
            return ProtocolProvider.getInstance().getProtocolTypes(commandClass);
        } catch (NoMatchingProtocolException e) {
            // No protocol can run this command class; the error names the class and an empty list
            // of types.
            throw new CommandLineException(new remote.CommandLineUnknownProtocol(commandClass.getSimpleName(), "[]"));
        }
    }

    /**
     * @return the parameter of the set whose resource key is the given key, or null.
     */
    private static Parameter<?> findParameter(final String key, final ParameterSet parameterSet,
                                              final ResourceHandler handler) {
        // A linear search by exact, case-sensitive resource key; the first matching parameter
        // wins.
        for (final Parameter<?> parameter : parameterSet.getParameters()) {
            if (key.equals(handler.getResourceKey(parameter))) {
                return parameter;
            }
        }
        return null;
    }

    private static <V> void putValue(final Parameter<V> parameter, final String text, final ParameterMap map,
                                     final ResourceHandler handler) {
        map.put(parameter, parseValue(parameter, text, handler));
    }

    /**
     * Parses the text as a value of the parameter's class: a String, File or Password is made of
     * the text, any other class (Integer, Boolean, an enum) by its static {@code valueOf(String)}.
     * The value must then pass the parameter's check.
     *
     * @throws InvalidParameterException if values of the parameter's class cannot be given as
     * text.
     * @throws IllegalValueInCommandLineException if the text is no valid value of the parameter.
     */
    static <V> V parseValue(final Parameter<V> parameter, final String text, final ResourceHandler handler)
        throws InvalidParameterException, IllegalValueInCommandLineException {
        final Class<V> valueClass = parameter.getValueClass();
        final Object value;
        try {
            if (valueClass == String.class) {
                value = text;
            } else if (valueClass == File.class) {
                value = new File(text);
            } else if (valueClass == Password.class) {
                value = new Password(text);
            } else {
                // Looked up by reflection and called as a static method: for Integer, "8" gives 8;
                // Boolean.valueOf gives true only for "true" in any case, so "yes" gives false; an
                // enum needs the exact constant name.
                value = valueClass.getMethod("valueOf", String.class).invoke(null, text);
            }
        } catch (NoSuchMethodException e) {
            // The class has no valueOf(String), so values of this parameter cannot be given as
            // text.
            throw new InvalidParameterException(handler.getResourceKey(parameter));
        } catch (IllegalAccessException e) {
            throw new InvalidParameterException(handler.getResourceKey(parameter));
        } catch (InvocationTargetException e) {
            // getCause unwraps the exception thrown inside valueOf, such as NumberFormatException
            // for Integer and "x", so its message reaches the user.
            throw new IllegalValueInCommandLineException(handler.getResourceKey(parameter), text, e.getCause());
        }
        try {
            // Parsing only gives the right type; the parameter's own check still decides whether
            // the value is allowed.
            parameter.checkValue(value);
        } catch (InvalidValueException e) {
            throw new IllegalValueInCommandLineException(handler.getResourceKey(parameter), text, e);
        }
        return valueClass.cast(value);
    }

    /**
     * Prints the form of the command line and its documented options to standard error.
     */
    private static void printUsage(final CommandFactory<?> factory, final List<Protocol> protocols,
                                   final ResourceHandler handler) {
        // Sets are listed as global, factory, then each candidate protocol followed by its
        // possible kinds of credential.
        final List<ParameterSet> parameterSets = new ArrayList<ParameterSet>();
        parameterSets.add(GlobalParameter.GLOBAL_PARAMETERS);
        parameterSets.add(factory.getParameterSet());
        for (final Protocol protocol : protocols) {
            parameterSets.add(protocol.getParameterSet());
            if (protocol.getParameterSet().hasCredentialParameter()) {
                for (final CredentialDescription description
                        : protocol.getParameterSet().getCredentialParameter().getPossibleCredentialDescriptions()) {
                    parameterSets.add(description.getParameterSet());
                }
            }
        }
        final StringBuilder usage = new StringBuilder(handler.getResourceDescription("CommandLine"));
        // A key already listed is skipped, so the first set that documents a key supplies its
        // description.
        final Set<String> listed = new LinkedHashSet<String>();
        for (final ParameterSet parameterSet : parameterSets) {
            for (final Parameter<?> parameter : parameterSet.getParameters()) {
                final String key = handler.getResourceKey(parameter);
                if (!handler.isResourceUndocumented(parameter) && listed.add(key)) {
                    // The option is padded to 24 columns; " <value>" is added when the parameter's
                    // resource gives no value itself, that is, when it is not a flag.
                    usage.append(String.format("%n  %-24s %s", OPTION_PREFIX + key
                        + (handler.getResourceValue(parameter).isEmpty() ? " <value>" : ""),
                        handler.getResourceDescription(parameter)));
                }
            }
        }
        System.err.println(usage);
    }

    /**
     * An option that names no parameter of the command, or a parameter whose values cannot be
     * given as text.
     */
    static final class InvalidParameterException extends I18nInternalStateException {
        private final BaseMsgID fBaseMsgID;

        InvalidParameterException(final String key) {
            // The message shows the option with its prefix, as it was typed.
            fBaseMsgID = new remote.InvalidCommandLineParameter(OPTION_PREFIX + key);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * A value that its parameter does not take.
     */
    static final class IllegalValueInCommandLineException extends I18nInternalStateException {
        private final String fKey;
        private final String fValue;
        private final Throwable fCause;

        IllegalValueInCommandLineException(final String key, final String value, final Throwable cause) {
            fKey = key;
            fValue = value;
            fCause = cause;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // String.valueOf turns a cause without a message into the text "null" instead of
            // passing null on.
            return new remote.IllegalValueInCommandLine(OPTION_PREFIX + fKey, fValue, String.valueOf(fCause.getMessage()));
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.IllegalValueInCommandLine(OPTION_PREFIX + fKey, fValue, String.valueOf(fCause.getLocalizedMessage()));
        }
    }

    /**
     * Any other command line that cannot be run: its message says why.
     */
    private static final class CommandLineException extends I18nInternalStateException {
        private final BaseMsgID fBaseMsgID;

        /**
         * Each use passes the message for its own failure, so this one class covers every other
         * cause.
         */
        CommandLineException(final BaseMsgID baseMsgID) {
            fBaseMsgID = baseMsgID;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
