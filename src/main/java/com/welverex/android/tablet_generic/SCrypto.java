/*
 * Encrypts text with AES in CBC mode and holds fixed sample card-track strings alongside stored
 * ciphertexts for comparison. doCipher calls md5 to turn the passphrase into 32 ASCII hex
 * characters, which become the key bytes. It then encrypts with a zero IV. testCipher runs
 * doCipher on the sample tracks, Base64-encodes the results and logs them beside the stored
 * strings.
 */
package com.welverex.android.tablet_generic;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SCrypto {
    
    public static final String OBJECT_C_MD5  = "f1a7a6f1bb22978fe672576cda27eb50";

    public static final String OBJECT_C_TRACK1 = "iJwcZpvREk6paGr9Sk7kq2i6bcTspIt0DVsbcxlmEhaRgDawiOxa2tBjsCw6EGFilr/oFhZrpWjK6nPkdlesww==";
    public static final String OBJECT_C_TRACK2 = "1JRKNxJLCzKOAr32umNMXiVE0XlelCE7HiZYugQxxNpu7cU2UyMVXaQJh5OfsEQw";

    public static final String TRACK1 = "B4036230301902923^JANE DOE/^130410100228000000";

    public static final String OBJECT_C_TRACK1_256="AbFXpGfBat4m4s0BAicPPpc3zTKttrWi2uUi28qE+4vj7qNk9tSJjhju4wa8b7XGOfbHL+TW4+2IsAVQ89qphg==";
    
    public static final String TRACK2 = "4036230301902923=13041010000001228";
    public static final String KEY = "YOUR_KEY_HERE";

    public static final String ALGORITHM = "AES";
    /**
     * CBC with PKCS7 padding works on 16-byte blocks, so the 34-character TRACK2 pads to 48 bytes
     * of ciphertext, which Base64 turns into 64 characters.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /** CALCULATE MD5 as a lowercase hex string, or "" if MD5 is unavailable.
     */
    public final static String md5(final String s) {
        String msg = "";
        try {
            final String MD5 = "MD5";
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            // getBytes uses the platform default charset; a null s throws here, and only
            // NoSuchAlgorithmException is caught below.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 becomes
                // "ff" rather than a negative value. The loop below left-pads single digits, so 10
                // becomes "0a" and the result is always 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            msg = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Encrypt String with AES, using the MD5 hex of the key as the key bytes.
     * 
     * @return the encrypted bytes, or null on failure
     */
    public static byte[] doCipher(String key, String text) {
        byte[] encryptedTxt = null;

        try {
            // Get MD5 Key:
            String md5 = md5(key);
            // The 32 hex characters give 32 key bytes, so SecretKeySpec yields a 256-bit AES key;
            // if md5 returned an empty string the key is rejected and the catch below leaves the
            // result null.
            final byte[] keyBytes = md5.getBytes();
            final byte[] txtBytes = text.getBytes("UTF-8");

            final SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, ALGORITHM);

            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            // Sixteen zero bytes, matching the AES block size; since the IV never changes, the
            // same key and text always give the same ciphertext, which is what lets testCipher set
            // its output beside stored values.
            final byte[] iv = new byte[16]; // initialization vector.

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            encryptedTxt = cipher.doFinal(txtBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedTxt;
    }

    public void testCipher() {
        Log.i(getClass().getSimpleName(),"***************** TRACK 2 *****************");
        // A null from doCipher is passed straight to encodeToString; DEFAULT also ends the encoded
        // text with a line break.
        String en_F = Base64.encodeToString(SCrypto.doCipher(SCrypto.KEY, SCrypto.TRACK2), Base64.DEFAULT);
        Log.i(getClass().getSimpleName(),"ENCRYPTED F: " + en_F);
        Log.i(getClass().getSimpleName(),"ENCRYPTED C: " + SCrypto.OBJECT_C_TRACK2);
        Log.i(getClass().getSimpleName(),"***************** TRACK 1 *****************");
        String en_F_1 = Base64.encodeToString(SCrypto.doCipher(SCrypto.KEY, SCrypto.TRACK1), Base64.DEFAULT);
        Log.i(getClass().getSimpleName(),"ENCRYPTED F: " + en_F_1);
        Log.i(getClass().getSimpleName(),"ENCRYP C256: " + SCrypto.OBJECT_C_TRACK1_256);
        Log.i(getClass().getSimpleName(),"***************** END *****************");
    }
}
