package com.mathworks.appmanagement;

/**
 * No installed app has the GUID.
 */
public class MissingAppException extends Exception {
    /**
     * Checked exception whose message names the GUID that matched no installed app.
     */
    public MissingAppException(String guid) {
        super("No installed app has the GUID " + guid);
    }
}
