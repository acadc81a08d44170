package com.renrevia.model;

/**
 * A security role of the user store.
 */
public class SecurityRole
{
    private final String referenceKey;

    /**
     * Package-private, so roles are made only in the model package, as EOFactory does.
     */
    SecurityRole(String referenceKey)
    {
        this.referenceKey = referenceKey;
    }

    public String referenceKey()
    {
        return referenceKey;
    }
}
