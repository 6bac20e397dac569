/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or an empty string when MD5 is
 * not available.
 */
package com.mq.kiddo.partner.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Tool {
    public Md5Tool() {
    }

    public static String encoder(String plaintext) {
        try {
            MessageDigest exception = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; a null plaintext throws
            // NullPointerException, which is not caught here.
            exception.update(plaintext.getBytes());
            byte[] message = exception.digest();
            StringBuilder sb = new StringBuilder();
            byte[] bytes = message;
            int length = message.length;

            for(int i = 0; i < length; ++i) {
                byte b = bytes[i];
                int val = b;
                // Adding 256 maps a signed byte into 0–255, e.g. -1 becomes 255, written as ff;
                // values under 16 get a leading 0, so every byte gives two digits and the result
                // has 32.
                if(b < 0) {
                    val = b + 256;
                }

                if(val < 16) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(val));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
