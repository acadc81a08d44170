package com.renrevia.infra.security;

/**
 * A named field that an authenticator asks for.
 */
public abstract class Field
{
    private final String name;

    /**
     * Protected, so fields come only from subclasses such as InputField.
     */
    protected Field(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
