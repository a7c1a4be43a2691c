package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.io.Console;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Responsible for asking the user questions which are used to specify the
 * {@link Protocol} and associated parameter values required to construct a
 * {@link RemoteExecutor}.
 */
final class UserPrompt {

    /**
     * The handler which defines where the prompts come from.
     */
    private ResourceHandler fHandler;

    /**
     * The single reader of standard input, shared so that buffered input is kept between prompts.
     */
    private static final Scanner STDIN_SCANNER =
        new Scanner(System.in, Charset.defaultCharset().name());
    
    /**
     * Construct an instance with the given prompt resource handler.
     */
    UserPrompt(final ResourceHandler handler) {
        // Supplies every prompt string and is used to parse answers.
        fHandler = handler;
    }
    
    /**
     * Prompts for a <code>Protocol</code> using the question associated
     * with the protocol parameter. Returns the <code>Protocol</code> if a
     * valid answer was entered, <code>null</code> otherwise.
     */
    Protocol promptForProtocol(final Class<? extends Command> commandType) {
        
        List<String> protocolTypes;
        try {
            // No protocol supports this command type. Reported with the command class's simple
            // name.
            protocolTypes = ProtocolProvider.getInstance().getProtocolTypes(commandType);
        } catch (NoMatchingProtocolException e) {
            throw new IllegalValueException(commandType.getSimpleName(), e);
        }
        String type = null; 
        try {
            // The protocol types become the options, so the first type is the default that an
            // empty line selects.
            type = askQuestionRepeatedly(GlobalParameter.PROTOCOL,
                                         protocolTypes);
        } catch (NoSuchElementException e) {
            // Closed standard input makes Scanner.nextLine throw. type then stays null, and the
            // caller gets null.
            Logger.LOGGER.fine("Standard input has been closed, the process " +
                    "may have been interrupted.");
        }
        
        if (type == null) {
            return null;
        } else {
            try {
                // The type was checked against the offered options, so a miss here means the
                // provider changed between the two calls.
                return ProtocolProvider.getInstance().getProtocolByType(type);
            } catch (NoSuchProtocolException e) {
                throw new IllegalValueException(type, e);
            }
        }
    }
    
    /** 
     * Prompt for values using the given <code>CommandSpecifier</code>. If 
     * a protocol or credentials are required but missing, the defaults will 
     * be used. Only parameters which do not already have associated values
     * will be prompted for.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void promptForParameters(final CommandSpecifier commandSpecifier) {
        // Use the recommended protocol if there isn't one.
        if (commandSpecifier.getProtocol() == null) {
            try {
                // Used only when no protocol was chosen. Everything below relies on getProtocol()
                // being non-null.
                commandSpecifier.setProtocol(RemoteExecutor.getRecommendedProtocol(commandSpecifier.getCommand().getClass()));
            } catch (NoMatchingProtocolException e) {
                throw new IllegalValueException(commandSpecifier.getCommand().getClass().getSimpleName(), e);
            }
        }
        
        // Prompt for credentials if required.
        if (commandSpecifier.getProtocol().getParameterSet().hasCredentialParameter()) {
            // Use the default credential description if no other one has been specified.
            if (commandSpecifier.getCredentialDescription() == null) {
                // Parameter, description and a fresh map are set together, so later calls never
                // see a description without its map.
                commandSpecifier.setCredentialParameter(commandSpecifier.getProtocol().getParameterSet().getCredentialParameter());
                commandSpecifier.setCredentialDescription(commandSpecifier.getProtocol().getParameterSet().getCredentialParameter().getDefaultCredentialDescription());
                // Starts empty, so every promptable credential parameter is asked for.
                commandSpecifier.setCredentialParameterMap(new ParameterMap());
            }
            // If input closes partway, the credential is still created below from whatever was
            // collected.
            try {
                // Prompt for credential values.
                for (Parameter<?> p : commandSpecifier.getCredentialDescription().getParameterSet().getParameters()) {
                    promptForParameter(p, commandSpecifier.getCredentialParameterMap(), null);
                }
            } catch (NoSuchElementException e) {
                Logger.LOGGER.fine("Standard input has been closed, the process " +
                        "may have been interrupted.");
            }
            
            // Instantiate a Credential and put it into the commandSpecifier's protocol parameter map.
            Credential credential = commandSpecifier.getCredentialDescription().create(commandSpecifier.getCredentialParameterMap());
            
            // Stored before the protocol parameters are prompted. If the credential parameter is
            // among them, promptForParameter skips it because the key is already present.
            commandSpecifier.getProtocolParameterMap().put(commandSpecifier.getCredentialParameter(), credential);
        }
        
        // Prompt for the protocol-specific parameters. 
        final ParameterSet parameterSet = commandSpecifier.getProtocol().getParameterSet();
        // Input closing stops the remaining prompts but leaves earlier answers in the map.
        try {
            for (final Parameter<?> p : parameterSet.getParameters()) {
                promptForParameter(p, commandSpecifier.getProtocolParameterMap(), null);
            }
        } catch (NoSuchElementException e) {
            Logger.LOGGER.fine("Standard input has been closed, the process " +
                    "may have been interrupted.");
        }
    }
    
    /**
     * Prompt for the value of the given <code>Parameter</code> and
     * insert the value into the given <code>ParameterMap</code> if such a
     * value is not already present.
     */
    private <V> void promptForParameter(final Parameter<V> parameter,
                                        final ParameterMap parameterMap,
                                        final List<V> options) {
        // Values already in the map are never overwritten, and parameters with promptFor false are
        // never asked.
        if (!parameterMap.containsKey(parameter)
            && parameter.promptFor()) {
            promptAndPutAnswersIntoMap(parameter, parameterMap, options);
        }
    }
    
    private <V> void promptAndPutAnswersIntoMap(final Parameter<V> parameter,
                                                final ParameterMap parameterMap,
                                                final List<V> options) {
        V currentQuestion;
        currentQuestion = askQuestionRepeatedly(parameter, options);
        // A null answer means an empty password, or an empty line with no suggestion. Either way
        // the parameter stays absent from the map.
        if (currentQuestion != null) {
            parameterMap.put(parameter, currentQuestion);
        }
    }
    
    /**
     * Asks the user a question repeatedly until the user gives a valid answer.
     * @param parameter the parameter for which the question is being asked.
     * @param options   a list of the valid values.
     * @return the user's chosen response or null if no answer is required.
     */
    private <V> V askQuestionRepeatedly(final Parameter<V> parameter,
                                        final List<V> options) {
        // Only these three exceptions lead to asking again. NoSuchElementException from closed
        // input escapes; otherwise this would loop forever.
        while (true) {
            try {
                return askQuestion(parameter, options);
            } catch (NoValidOptionException e) {
                System.err.println(e.getMessage());
            } catch (CommandLineParser.InvalidParameterException e) {
                System.err.println(e.getMessage());
            } catch (CommandLineParser.IllegalValueInCommandLineException e) {
                System.err.println(e.getMessage());
            }
        }
    }

    /**
     * Prompt for the value of the given <code>Parameter</code> and return the
     * user's raw response. If a list of possible options exist then they are also
     * displayed. If a suggested value exists for the parameter then it is 
     * will be shown and used in the event that no response is given by the user.
     * If there is no suggested values then the user's input is required.
     */
    private <V> V askQuestion(final Parameter<V> parameter,
                              final List<V> options) throws CommandLineParser.InvalidParameterException,
                                                            NoValidOptionException,
                                                            CommandLineParser.IllegalValueInCommandLineException {
    
        final StringBuilder questionString = new StringBuilder();
        questionString.append(fHandler.getResourcePrompt(parameter));

        V suggestedValue = null;
     
        // With options, the first non-null option is the suggested value and the parameter's own
        // suggestion is ignored. Options a and b give "Prompt (key): a, b [a]? ".
        if (options != null && !options.isEmpty()) {
            questionString.append(": ");
            
            final Iterator< V> itr = options.iterator();
            while (itr.hasNext()) {
                final V option = itr.next();
                if (suggestedValue == null) {
                    suggestedValue = option;
                }
                questionString.append(option);
                if (itr.hasNext()) {
                    questionString.append(", ");
                }
            }
        } else {
            // Without options, the parameter's suggestion is shown. It may be null, and then
            // nothing appears in brackets.
            suggestedValue = parameter.getSuggestedValue();
        }
        
        if (suggestedValue != null) {
            questionString.append(" [").append(suggestedValue).append("]");
        }
        questionString.append("? ");
        
        // Find out if we're being asked for a password.
        @SuppressWarnings("unchecked")
        final Class<? extends Password> passwordClass = 
            (Class<? extends Password>)Password.class;
        
        // Matched on the value class, so Password subclasses are also read without echo.
        if (passwordClass.isAssignableFrom(parameter.getValueClass())) {
            Logger.LOGGER.finest("Parsing a password for " + parameter);
            final char[] response = readPassword(questionString.toString()); 
            
            // An empty password always yields null. A suggested value is shown but never used for
            // passwords.
            if (response.length == 0) {
                return null;
            } else {
                return parameter.getValueClass().cast(new Password(response));
            }
            
        } else { // Not a password.
            Logger.LOGGER.finest("Parsing a string for " + parameter);
            String response = readLine(questionString.toString());
            
            // suggestedValue may be null here, in which case an empty line returns null instead of
            // asking again.
            if (response.length() == 0) {
                // Empty line means the user entered the suggested value.
                return suggestedValue;
            } else {
                // Parse the response and check it's valid.
                final V answer = CommandLineParser.parseValue(parameter, response, fHandler);
                
                // Membership uses equals on the parsed value. A parse failure has already thrown
                // and triggers a retry.
                if (options != null && !options.isEmpty() && !options.contains(answer)) {
                    throw new NoValidOptionException(answer, options);
                }
                return answer;
            }
        }
    }
    
    /**
     * Reads a line of text from <code>STDIN</code>.
     *
     * @param query The query to display to the user.
     * @return the <code>String</code> entered by the user.
     */
    private static String readLine(String query) {
        System.out.print(query);
        // One Scanner over System.in is shared by all calls, decoding with the platform default charset.
        final Scanner scanner = STDIN_SCANNER;
        return scanner.nextLine();
    }

    /**
     * Reads a line of text from <code>STDIN</code>. Attempts to do this
     * as securely as possible (i.e. no terminal echo). If there is no console
     * available, this throws an exception.
     *
     * @param query The query to display to the user.
     * @return the <code>char[]</code> entered by the user.
     */
    private static char[] readPassword(String query) {
        final Console console = System.console();
        // System.console() is null when there is no interactive terminal, for example when input
        // is redirected.
        if (console == null) {
            throw new PasswordReadException("System console not available.");
        } else {
            final char[] returnVal = console.readPassword(query);

            // readPassword can return null if you press Control-C on Windows.
            // Propagate this upwards as a CommandLineCanceledException.
            if (returnVal == null) {
                // Thrown rather than returning an empty array, so a cancel is not taken for an
                // empty password.
                throw new CommandLineCanceledException("password char[] "
                                                       + "is null. Suspect "
                                                       + "Control-C on Windows.");
            }

            return returnVal;
        }
    }
    
    /**
     * An exception to be thrown when a value is not parseable for a specific
     * parameter.
     */
    public static final class IllegalValueException extends I18nInternalStateException {
    	
        private final String fValue;
        /**
         * Kept in this field, not passed on as the Throwable cause. It must not be null when the
         * message is built.
         */
        private final Throwable fCause;
        
        private IllegalValueException(final String value, Throwable cause) {
            
        	fValue = value;
            fCause = cause;
        }

    	@Override
		protected BaseMsgID getFilledMessage() {
			return new remote.IllegalValueAtUserPrompt(fValue, fCause.getMessage());
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return new remote.IllegalValueAtUserPrompt(fValue, fCause.getLocalizedMessage());
		}
    	
    }
    
    /**
     * An exception to be thrown when the chosen value is not valid.
     */
    private static final class NoValidOptionException extends RemoteExecutionException {
    	
    	private final BaseMsgID fBaseMsgID;
    	
        private NoValidOptionException(final Object option,
                                 final List<?> options) {
            
        	// option must be non-null. The options appear as "[a, b]".
        	fBaseMsgID = new remote.UserPromptNoValidOption(option.toString(), Arrays.toString(options.toArray()));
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
     * An exception to be thrown when a password cannot be read.
     */
    public static final class PasswordReadException extends I18nInternalStateException {

    	private final BaseMsgID fBaseMsgID;
    	
        private PasswordReadException(final String message) {
        
        	fBaseMsgID = new remote.PasswordReadAtUserPrompt();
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
