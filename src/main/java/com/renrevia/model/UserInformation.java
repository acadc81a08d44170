/*
 * Wraps one store user: the profile getters read the shared attribute map, and the static finders
 * scan every object registered in an editing context. Password lookup narrows to the users with
 * the login in the site, then compares encrypted text and never decrypts the stored value.
 */
package com.renrevia.model;

import com.renrevia.foundation.exceptions.CVSecurityException;
import com.renrevia.foundation.utilities.CVEncryption;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.foundation.NSArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A user of a repository in the user store, with its security roles and views.
 */
public class UserInformation
{
    private final Site site;
    private final String login;
    /**
     * The map built by EOFactory, held without copying; its keys are the store's attribute names.
     */
    private final Map<String, String> attributes;
    private final NSArray<SecurityRole> securityRoles;
    private final NSArray<Site> views;

    UserInformation(Site site, String login, Map<String, String> attributes, NSArray<SecurityRole> securityRoles,
            NSArray<Site> views)
    {
        this.site = site;
        this.login = login;
        this.attributes = attributes;
        this.securityRoles = securityRoles;
        this.views = views;
    }

    public String login()
    {
        return login;
    }

    public String email()
    {
        return attributes.get("email");
    }

    public String firstName()
    {
        return attributes.get("firstName");
    }

    public String lastName()
    {
        return attributes.get("lastName");
    }

    public String fullName()
    {
        return attributes.get("fullName");
    }

    public boolean isAdminUser()
    {
        // Only a value equal to true, ignoring case, counts; a missing admin attribute gives
        // false.
        return Boolean.parseBoolean(attributes.get("admin"));
    }

    public NSArray<SecurityRole> securityRoles()
    {
        return securityRoles;
    }

    public NSArray<Site> views()
    {
        return views;
    }

    /**
     *@return the users of the repository with the login
     **/
    public static NSArray<UserInformation> userWithIDInSite(EOEditingContext ec, Site site, String login)
    {
        List<UserInformation> users = new ArrayList<>();
        for (Object object : ec.registeredObjects())
        {
            // Sites match by identity, so the site must come from this same context; logins
            // compare case-sensitively.
            if (object instanceof UserInformation user && user.site == site && user.login.equals(login))
            {
                users.add(user);
            }
        }
        return new NSArray<>(users);
    }

    /**
     *@param password - plain, or encrypted when passwordAlreadyEncrypted
     *@return the user of the repository with the login and password, null when there is none
     **/
    public static UserInformation userWithIDAndPasswordInSite(EOEditingContext ec, Site site, String login,
            String password, boolean passwordAlreadyEncrypted) throws CVSecurityException
    {
        // Comparing encrypted text works because AES/ECB has no random part: equal plain text
        // under one key always gives equal base64. A null password that has to be encrypted ends
        // in CVSecurityException.
        String encryptedPassword = passwordAlreadyEncrypted ? password : CVEncryption.encryptResource(password);
        NSArray<UserInformation> users = userWithIDInSite(ec, site, login);
        for (int i = 0; i < users.count(); i++)
        {
            // A user without a password attribute never matches, since equals(null) is false.
            if (encryptedPassword.equals(users.objectAtIndex(i).attributes.get("password")))
            {
                return users.objectAtIndex(i);
            }
        }
        return null;
    }
}
