/*
 * Stand-in for the host's interface of objects that carry a message identifier of the form
 * component:mnemonic.
 */
package com.mathworks.util;

public interface MatlabIdentified {
    String getMessageID();
}
