/*
 * Permission identified only by its name, with no actions; two instances match when their names
 * are equal.
 */
package com.renrevia.infra.security;

import java.security.Permission;

/**
 * A permission known by its name alone.
 */
public class StandardPermission extends Permission
{
    public StandardPermission(String name)
    {
        super(name);
    }

    @Override
    public boolean implies(Permission permission)
    {
        // Implication is plain equality, so no name implies a different name, wildcard or not.
        return equals(permission);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof StandardPermission && getName().equals(((StandardPermission) other).getName());
    }

    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }

    @Override
    public String getActions()
    {
        return "";
    }
}
