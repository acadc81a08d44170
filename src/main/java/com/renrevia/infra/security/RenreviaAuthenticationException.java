/*
 * Authentication failure that carries a message, a cause, or both.
 */
package com.renrevia.infra.security;

import com.renrevia.infra.RenreviaSecurityException;

/**
 * Thrown when a user can not be authenticated.
 */
public class RenreviaAuthenticationException extends RenreviaSecurityException
{
    public RenreviaAuthenticationException(String message)
    {
        super(message, null);
    }

    public RenreviaAuthenticationException(Throwable cause)
    {
        // Takes the cause's own message, so a null cause throws NullPointerException here.
        super(cause.getMessage(), cause);
    }

    public RenreviaAuthenticationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
