/*
 * Static string helpers: MIME Base64 encoding of text or bytes and its inverse, plus a decoder for
 * decimal code points that each end with an asterisk.
 */
package com.mathworks.matlabserver.common.util;

import java.io.IOException;

import java.util.Base64;

public class EncodingUtil {

    /**
     * The MIME encoder breaks output into lines of at most 76 characters separated by CRLF.
     */
    public static String base64Encode(String str) {

        return Base64.getMimeEncoder().encodeToString(str.getBytes());
    }
    
    public static String base64EncodeBytes(byte[] bytes){
        return Base64.getMimeEncoder().encodeToString(bytes);
    }

    /**
     * The MIME decoder skips line breaks and characters outside the Base64 alphabet; input it
     * still cannot decode raises IllegalArgumentException, not IOException.
     */
    public static String xbase64Decode(String str) throws IOException {

        Base64.Decoder decoder = Base64.getMimeDecoder();
        // The decoded bytes are turned into a string with the platform default charset
        byte[] decodedbytearray = decoder.decode(str);
        
         return new String(decodedbytearray);
    }

    /**
     * Each run of digits before a '*' becomes that code point, e.g. "65*66*" gives "AB". Scanning
     * stops at an empty run or when no '*' follows, so "65*7" gives "A".
     */
    public static String astriskDecode(String str) {

        String retval = "";
        char[] c = new char[str.length()];
        str.getChars(0, str.length(), c, 0);

        int n = 0;

        while (n < c.length) {
            int ind = str.indexOf("*", n);

            if (ind > n) {
                String substr = str.substring(n, ind);
                int val = Integer.parseInt(substr);
                char[] newchars = Character.toChars(val);
                String newstr = String.valueOf(newchars);
                retval = retval.concat(newstr);
            } else {
                break;
            }

            n = ind + 1;
        }

        return retval;
    }
}
