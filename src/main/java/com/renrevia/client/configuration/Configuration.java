package com.renrevia.client.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The settings of configuration.properties on the class path.
 */
public class Configuration
{
    /**
     * Must stay above settings: static fields are set up in text order, and loading settings may
     * log an error.
     */
    protected static Logger logger = Logger.getLogger(Configuration.class);
    private static final Properties settings = propertiesForResource("configuration.properties");

    /**
     *@return the value of the setting, null when it is not set
     **/
    public static String getStringForKey(String key)
    {
        return settings.getProperty(key);
    }

    /**
     *@param resource - name of a properties file on the class path
     *@return its properties, none when it can not be read
     **/
    public static Properties propertiesForResource(String resource)
    {
        Properties properties = new Properties();
        try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream(resource))
        {
            // getResourceAsStream gives null for a missing file; throwing here sends that case
            // through the same log line.
            if (in == null)
            {
                throw new IOException("not on the class path");
            }
            properties.load(in);
        }
        catch (IOException e)
        {
            logger.error("Can not read " + resource + ": " + e.getMessage(), e);
        }
        return properties;
    }
}
