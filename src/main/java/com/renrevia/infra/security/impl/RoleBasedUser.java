/*
 * Immutable user record apart from the email address, which stays null until setEmailAddress is
 * called; the login id is read through the principal.
 */
package com.renrevia.infra.security.impl;

import com.renrevia.infra.IRoleBasedUser;
import com.renrevia.infra.RenreviaSecurityException;

import java.security.Permissions;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

/**
 * A signed in user with its roles; its login id is its principal's name.
 */
public class RoleBasedUser implements IRoleBasedUser
{
    private final String userId;
    private final String name;
    private final Principal principal;
    private final Set<String> roles;
    private String emailAddress;

    public RoleBasedUser(String userId, String password, String name, Principal principal, Set<String> roles,
            Permissions permissions, long timestamp, Map<String, Object> attributes) throws RenreviaSecurityException
    {
        this.userId = userId;
        this.name = name;
        this.principal = principal;
        this.roles = roles;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getLoginId()
    {
        // Read from the principal on every call rather than stored, so a null principal fails
        // here, not in the constructor.
        return principal.getName();
    }

    public String getName()
    {
        return name;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public Set<String> getRoles()
    {
        // Returns the set the constructor received, not a copy, so changes made by either holder
        // show through.
        return roles;
    }
}
