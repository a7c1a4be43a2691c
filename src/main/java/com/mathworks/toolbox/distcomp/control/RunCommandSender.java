package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.cert.CertificateException;

import net.jini.config.ConfigurationException;

/**
 * A class for sending a remote command to a server.
 * This is what you use to create and destroy services on a remote host.
 */
public final class RunCommandSender {

    private RunCommandSender() { } // Do not allow instantiation


    /**
     * Exits with 1 after printing on configuration, certificate or send failures, and with 0 once
     * results are handled.
     */
    public static void main(final String[] args) {
        MDCSCommand command = null;
        String hostname = null;
        final ErrorPrinter errorPrinter = new ErrorPrinterImpl();
        int remoteCommandPort = 0;
        boolean verbose = false;
        try {
            final ConfigFileWrapper configFileWrapper = new ConfigFileWrapper(args);
            final String matlabRoot = configFileWrapper.getStringEntry("matlabroot");
            // The message system is set up from matlabroot before parsing, so a
            // ControlMessageException from the parser can be printed as text.
            XMLMessageSystem.initializeXMLMessageSystem(matlabRoot);
            command = CommandConfigParser.createMDCSCommand(configFileWrapper);
            hostname = CommandConfigParser.getRemoteHostname(configFileWrapper);
            remoteCommandPort = CommandConfigParser.getRemotePort(configFileWrapper);
            verbose = CommandConfigParser.isVerbose(configFileWrapper);
        } catch (final ConfigurationException e) {
            errorPrinter.printThrowable(e, false);
            System.exit(1);
        } catch (final ControlMessageException e) {
            errorPrinter.printThrowable(e, false);
            System.exit(1);
        }

        // Reached only when parsing succeeded, because both failures above exit. The command, host
        // and port hold the parser's values here.
        try {
            // The helper has already printed the error, so only a finer-level log remains before
            // exiting.
            installCertificateIfSystemPropertySet(errorPrinter, verbose);
        } catch (final CertificateNotFoundException e) {
            Logger.LOGGER.finer(e.getMessage());
            System.exit(1);
        } catch (final CertificateNotValidException e) {
            Logger.LOGGER.finer(e.getMessage());
            System.exit(1);
        }


        if (verbose) {
            System.out.println(command.getPreRunDescription() + "\n");
        }

        MDCSCommandResults results = null;

        try {
            // Any exception from sending or running the command is printed and exits with 1.
            results = CommandSender.sendAndRunCommand(command, hostname, remoteCommandPort);
        } catch (final Exception e) {
            errorPrinter.printError(e);
            System.exit(1);
        }

        // Only DisplayableResults produce output. Any other type, including null, prints nothing
        // and still exits with 0.
        if (results instanceof DisplayableResults) {
            final DisplayableResults displayableResults = (DisplayableResults) results;
            {
                // We know we are getting display-able results so print them:

                // get output string
                final String outputString = displayableResults.getOutputForDisplay();
                // write output to stdout
                if (!outputString.isEmpty()) {
                    System.out.println(outputString);
                }

                // print warnings to std out
                final WarningAndNoteInfo warnings = displayableResults.getWarnings();
                // Null warnings are skipped.
                if (warnings != null) {
                    warnings.printAllWarningsAndNotesToSystemOut();
                }

                if (verbose) {
                    System.out.println(displayableResults.getPostRunDescription() + "\n");
                }
            }
        }
        System.exit(0);
    }


    /**
     * Retrieves, validates and installs the certificate, if one had been set in a system property.
     *
     * @param errPrinter An error printer.
     * @param verbose Whether to print which certificate is used.
     */
    private static void installCertificateIfSystemPropertySet(final ErrorPrinter errPrinter, final boolean verbose)
                            throws CertificateNotFoundException, CertificateNotValidException {
        // If the property is unset or empty, installation is skipped and nothing is printed.
        final String certificateAliasPropertyName = "com.mathworks.toolbox.distcomp.control.certificate_file";
        String certificatePath = System.getProperty(certificateAliasPropertyName);

        // check if certificate path system property is set
        if (certificatePath != null && !certificatePath.isEmpty()) {

            // print the message indicating where we'll load the certificate
            try {
                if (verbose) {
                    System.out.println( (new UsingCertificateMessage(certificatePath)).getLocalizedMessage());
                    System.out.println();
                }

                // create a file object for the certificate
                final File certificate = new File(certificatePath);

                // store certificate
                final String certificateAlias = RunCommandSender.class.getSimpleName();
                // Every install uses the alias "RunCommandSender", the simple name of this class.
                ClientCertificateStore.getInstance().setCertificateEntry(certificateAlias, certificate);
            } catch (final CertificateException e) {
                // The error is printed here with the cause's message, then a fresh exception is
                // thrown so the caller can exit.
                errPrinter.printError((new CertificateNotValidException(certificatePath)).getLocalizedMessage(), e.getLocalizedMessage());
                throw new CertificateNotValidException(certificatePath);
            } catch (final FileNotFoundException e) {
                errPrinter.printError((new CertificateNotFoundException(certificatePath)).getLocalizedMessage(), e.getLocalizedMessage());
                throw new CertificateNotFoundException(certificatePath);
            }
        }
    }


    /**
     * Tries to get the status of services running on the server and returns them in an object.
     * This method suppresses all exceptions by returning null.
     *
     * @param hostname The hostname of the machine on which to get the status.
     * @param basePort The base port used on the remote machine.
     * @return The status of the services running on the remote server, or null if we couldn't contact the server for some reason.
     */
    public static StatusResults getStatusResults(final String hostname, final int basePort) {

        final StatusCommand command = new StatusCommand(0);

        MDCSCommandResults results;

        // The base port goes through string parsing. An out-of-range base such as 70000 therefore
        // throws inside the try and yields null, as any send failure does.
        try {
            final int remotePort = PortConfig.getRemoteCommandPort(Integer.toString(basePort));
            results = CommandSender.sendAndRunCommand(command, hostname, remotePort);
        } catch (final Exception e) {
            return null;
        }

        // A reply of another result type also yields null, so callers only need to handle null.
        if (!(results instanceof StatusResults)) {
            return null;
        }

        return (StatusResults) results;
    }



    /**
     * The message ID is built once from the path, and the same ID serves both the plain and the
     * localized text.
     */
    private static class CertificateNotValidException extends ControlMessageException {

        private final BaseMsgID fBaseMsgID;

        CertificateNotValidException(final String certificatePath) {
            fBaseMsgID = new mjs.CertificateNotValid(certificatePath);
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


    private static class CertificateNotFoundException extends ControlMessageException {

        private final BaseMsgID fBaseMsgID;

        CertificateNotFoundException(final String certificatePath) {
            fBaseMsgID = new mjs.CertificateNotFound(certificatePath);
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


    private static class UsingCertificateMessage extends ControlMessage {

        private final BaseMsgID fBaseMsgID;

        UsingCertificateMessage(final String certificatePath) {
            fBaseMsgID = new mjs.UsingCertificate(certificatePath);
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
