/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding, using the class's fixed KEY and IV on
 * every call.
 */
package app.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    // placeholder: 16-byte AES key
    public final static byte[] KEY        = new byte[16];
    // placeholder: 16-byte IV
    public final static byte[] IV            = new byte[16];
    /**

     * 加密

     * @param content 待加密的明文

     * @return 加密后的暗文

     */

    public static byte[] encrypt(byte[] content) throws Exception {

        SecretKeySpec key = new SecretKeySpec(KEY, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));

        // Output is padded up to the next 16-byte block: 20 input bytes give 32, and 16 also give
        // 32.
        return cipher.doFinal(content);

    }

}
