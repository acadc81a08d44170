package com.renrevia.infra.security;

/**
 * The value of a named field handed to an authenticator.
 */
public class FieldValue
{
    private final String name;
    private final String value;

    /**
     * Neither part is checked; the example host may pass a null DOMAIN.
     */
    public FieldValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
