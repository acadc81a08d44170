package com.renrevia.infra.security;

/**
 * A field that the user enters.
 */
public class InputField extends Field
{
    /**
     * Adds nothing to Field; only the type tells it apart.
     */
    public InputField(String name)
    {
        super(name);
    }
}
