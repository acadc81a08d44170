package com.renrevia.model;

import com.webobjects.eocontrol.EOEditingContext;

/**
 * A site of the user store: a repository, which has no parent site, or a view of its parent repository.
 */
public class Site
{
    private final String referenceKey;
    private final Site parentSite;

    Site(String referenceKey, Site parentSite)
    {
        this.referenceKey = referenceKey;
        this.parentSite = parentSite;
    }

    public String referenceKey()
    {
        return referenceKey;
    }

    /**
     *@return the repository with the reference key, null when there is none
     **/
    public static Site parentSiteWithRefKey(EOEditingContext ec, String referenceKey)
    {
        // Only repositories match; a view with the same key is passed over, and a null key matches
        // nothing.
        for (Object object : ec.registeredObjects())
        {
            if (object instanceof Site site && site.parentSite == null && site.referenceKey.equals(referenceKey))
            {
                return site;
            }
        }
        return null;
    }
}
