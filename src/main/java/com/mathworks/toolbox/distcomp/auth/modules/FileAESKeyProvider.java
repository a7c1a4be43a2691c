/*
 * Loads a 16-byte AES key from the named file if the file exists. Otherwise it creates the file's
 * folder if needed, draws a random key and writes it to the file. Either way the key is then held
 * for the package to read through getKey.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES key that the job manager's stored credentials are encrypted with, kept in a key file:
 * read from it, or made and written to it (and its folder) the first time.
 */
public class FileAESKeyProvider {

    private static final int KEY_BYTES = 16;

    private final SecretKey fKey;

    public FileAESKeyProvider(final String keyFileName) throws CryptoException {
        final File keyFile = new File(keyFileName);
        try {
            byte[] key;
            if (keyFile.isFile()) {
                key = Files.readAllBytes(keyFile.toPath());
                // A file of any length other than 16 bytes is refused rather than used as a key.
                if (key.length != KEY_BYTES) {
                    throw new CryptoFailureException(new GeneralSecurityException("The key file " + keyFile + " holds no AES key"));
                }
            } else {
                final File folder = keyFile.getAbsoluteFile().getParentFile();
                // mkdirs runs only when the folder is missing, and false from it means the folder
                // could not be made.
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new UnableToCreateSecurityDirectoryException(folder);
                }
                key = new byte[KEY_BYTES];
                new SecureRandom().nextBytes(key);
                Files.write(keyFile.toPath(), key);
            }
            fKey = new SecretKeySpec(key, "AES");
        } catch (IOException e) {
            // Read and write failures both become a CryptoFailureException.
            throw new CryptoFailureException(e);
        }
    }

    SecretKey getKey() {
        return fKey;
    }
}
