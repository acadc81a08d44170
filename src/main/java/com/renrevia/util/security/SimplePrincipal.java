/*
 * Principal carrying just a name; without overrides it keeps Object's identity-based equals and
 * hashCode.
 */
package com.renrevia.util.security;

import java.security.Principal;

/**
 * A principal known by its name.
 */
public class SimplePrincipal implements Principal
{
    private final String name;

    public SimplePrincipal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
