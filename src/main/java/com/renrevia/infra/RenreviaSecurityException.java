package com.renrevia.infra;

/**
 * Thrown when the security framework can not go on.
 */
public class RenreviaSecurityException extends Exception
{
    /**
     * cause may be null; RenreviaAuthenticationException(String) passes null.
     */
    public RenreviaSecurityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
