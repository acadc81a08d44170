package com.renrevia.foundation.exceptions;

/**
 * Thrown when a secured resource can not be encrypted or decrypted.
 */
public class CVSecurityException extends Exception
{
    /**
     * Checked, so callers of CVEncryption must catch or declare it.
     */
    public CVSecurityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
