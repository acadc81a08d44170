/*
 * Gives per-repository settings by prefixing keys: repository r and key x read the setting r.x.
 * One instance is cached for each repository.
 */
package com.renrevia.services.application;

import com.renrevia.client.configuration.Configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of one repository: the settings named repository.key in configuration.properties.
 */
public class CVConfigurationManager
{
    private static final Map<String, CVConfigurationManager> instances = new ConcurrentHashMap<>();
    private final String repository;

    private CVConfigurationManager(String repository)
    {
        this.repository = repository;
    }

    public static CVConfigurationManager cachedInstanceForRepository(String repository)
    {
        // computeIfAbsent makes concurrent callers share one instance; a null repository throws,
        // as ConcurrentHashMap forbids null keys.
        return instances.computeIfAbsent(repository, CVConfigurationManager::new);
    }

    /**
     *@return the repository's setting, "" when it is not set
     **/
    public String valueForKey(String key)
    {
        String value = Configuration.getStringForKey(repository + "." + key);
        return value == null ? "" : value;
    }

    public boolean isValueTrue(String key)
    {
        // Whitespace is trimmed first, so ' TRUE ' counts as true; a missing setting reads as
        // false.
        return Boolean.parseBoolean(valueForKey(key).trim());
    }
}
