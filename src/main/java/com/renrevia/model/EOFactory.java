/*
 * Builds a fresh editing context on each call from store.properties, which is read only once, when
 * the class loads. The first pass over the keys creates repositories and groups user attributes by
 * repository and login. The second pass creates views, so every parent repository already exists.
 * Roles are made on first mention and shared by all users that name them; sites, then users, then
 * roles are inserted.
 */
package com.renrevia.model;

import com.renrevia.client.configuration.Configuration;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.foundation.NSArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Makes editing contexts over the user store, store.properties on the class path:
 * site.KEY=KEY of the parent repository, empty for a repository;
 * user.REPOSITORY.LOGIN.ATTRIBUTE=value, with the attributes password (encrypted), email, firstName, lastName,
 * fullName, admin, roles and views (comma separated reference keys).
 */
public class EOFactory
{
    /**
     * A missing or unreadable file leaves this empty, so every context built from it holds no
     * objects.
     */
    private static final Properties store = Configuration.propertiesForResource("store.properties");

    /**
     *@return a new editing context holding the sites, security roles and users of the user store
     **/
    public static EOEditingContext editingContext()
    {
        EOEditingContext ec = new EOEditingContext();
        Map<String, Site> sites = new HashMap<>();
        Map<String, SecurityRole> roles = new HashMap<>();
        Map<String, Map<String, String>> users = new HashMap<>();
        for (String name : store.stringPropertyNames())
        {
            if (name.startsWith("site.") && store.getProperty(name).isEmpty())
            {
                sites.put(name.substring(5), new Site(name.substring(5), null));
            }
            else if (name.startsWith("user."))
            {
                int attributeStart = name.lastIndexOf('.');
                // The attribute is taken after the last dot and the middle is kept whole:
                // user.repo.j.doe.email gives the key repo.j.doe and the attribute email.
                users.computeIfAbsent(name.substring(5, attributeStart), user -> new HashMap<>())
                        .put(name.substring(attributeStart + 1), store.getProperty(name));
            }
        }
        for (String name : store.stringPropertyNames())
        {
            if (name.startsWith("site.") && !store.getProperty(name).isEmpty())
            {
                sites.put(name.substring(5), new Site(name.substring(5), sites.get(store.getProperty(name))));
            }
        }
        sites.values().forEach(ec::insertObject);
        for (Map.Entry<String, Map<String, String>> user : users.entrySet())
        {
            // Limit 2 splits at the first dot only, so repo.j.doe yields repository repo and login
            // j.doe; each user key needs at least a repository, a login and an attribute.
            String[] repositoryAndLogin = user.getKey().split("\\.", 2);
            List<SecurityRole> userRoles = new ArrayList<>();
            for (String role : keys(user.getValue().get("roles")))
            {
                userRoles.add(roles.computeIfAbsent(role, SecurityRole::new));
            }
            List<Site> views = new ArrayList<>();
            for (String view : keys(user.getValue().get("views")))
            {
                // A view key that names no site adds null to the list.
                views.add(sites.get(view));
            }
            ec.insertObject(new UserInformation(sites.get(repositoryAndLogin[0]), repositoryAndLogin[1],
                    user.getValue(), new NSArray<>(userRoles), new NSArray<>(views)));
        }
        roles.values().forEach(ec::insertObject);
        return ec;
    }

    private static String[] keys(String list)
    {
        // Null or blank gives no keys; otherwise the text is trimmed and split on commas with any
        // surrounding spaces, so ' R_A , R_B' gives R_A and R_B.
        return list == null || list.isBlank() ? new String[0] : list.trim().split("\\s*,\\s*");
    }
}
