/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or "" for null or empty
 * input.
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on it.
            byte[] buffer = instance.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : buffer) {
                String temp = Integer.toHexString(b & 0xff);
                int i = temp.length();
                // A byte below 0x10 gives one hex digit, so it is padded: 0x0a is written as "0a".
                if (i == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
