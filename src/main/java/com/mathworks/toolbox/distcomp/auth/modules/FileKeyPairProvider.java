/*
 * Reads a serialized RSA KeyPair from the named file when the file exists. Otherwise it creates
 * the folder if needed, generates a 2048-bit pair and serializes it to the file. Either way the
 * pair is held for the package's key-pair crypto module.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * The RSA key pair with which credentials are sent between the cluster's services, kept in a key
 * file: read from it, or made and written to it (and its folder) the first time.
 */
public class FileKeyPairProvider {

    private static final int KEY_BITS = 2048;

    private final KeyPair fKeyPair;

    public FileKeyPairProvider(final String keyFileName) throws ModuleCreationException, CryptoException {
        final File keyFile = new File(keyFileName);
        if (keyFile.isFile()) {
            try (InputStream in = Files.newInputStream(keyFile.toPath()); ObjectInputStream objects = new ObjectInputStream(in)) {
                // A file that does not deserialize to a KeyPair, including one holding an object
                // of another class, fails with CryptoFailureException.
                fKeyPair = (KeyPair) objects.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                throw new CryptoFailureException(e);
            }
            // Returning here skips generation, so an existing file is never overwritten.
            return;
        }
        final File folder = keyFile.getAbsoluteFile().getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new UnableToCreateSecurityDirectoryException(folder);
        }
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_BITS);
            // The pair is generated before the file is opened, so a generation failure leaves no
            // file behind.
            fKeyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new CryptoFailureException(e);
        }
        try (OutputStream out = Files.newOutputStream(keyFile.toPath()); ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(fKeyPair);
        } catch (IOException e) {
            // A write failure is reported with the folder, not the file.
            throw new UnableToWriteKeyInformationToPathException(folder, e);
        }
    }

    KeyPair getKeyPair() {
        return fKeyPair;
    }
}
