package com.renrevia.infra.security;

/**
 * The field names that authenticators share.
 */
public interface IFieldNames
{
}
