package com.renrevia.foundation.utilities;

import com.renrevia.client.configuration.Configuration;
import com.renrevia.foundation.exceptions.CVSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts resources (passwords, keys): AES-128/ECB/PKCS5Padding as base64 text, under the hex key of
 * the setting encryptionkey, the same as printf %s VALUE | openssl enc -aes-128-ecb -K KEY -a
 */
public class CVEncryption
{
    private static final String ENCRYPTION_KEY = "encryptionkey";

    /**
     *@param resource - base64 text of the encrypted value
     *@return the plain text
     *@throws CVSecurityException when the resource can not be decrypted
     **/
    public static String decryptResource(String resource) throws CVSecurityException
    {
        // RuntimeException is caught too, so bad base64 and a missing or odd-length hex key also
        // end as CVSecurityException.
        try
        {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(resource)),
                    StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            throw new CVSecurityException("Can not decrypt resource", e);
        }
    }

    /**
     *@param resource - plain text
     *@return base64 text of the encrypted value
     **/
    public static String encryptResource(String resource) throws CVSecurityException
    {
        try
        {
            // PKCS5 padding always adds 1 to 16 bytes: a 5-byte password gives one 16-byte block,
            // which is 24 base64 characters.
            return Base64.getEncoder().encodeToString(
                    cipher(Cipher.ENCRYPT_MODE).doFinal(resource.getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            throw new CVSecurityException("Can not encrypt resource", e);
        }
    }

    /**
     * Makes a new Cipher on each call, because one Cipher must not be used by two threads at once.
     */
    private static Cipher cipher(int mode) throws GeneralSecurityException
    {
        // A 32-digit hex key gives 16 bytes, so AES-128; 48 or 64 digits would give AES-192 or
        // AES-256.
        byte[] key = HexFormat.of().parseHex(Configuration.getStringForKey(ENCRYPTION_KEY));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
