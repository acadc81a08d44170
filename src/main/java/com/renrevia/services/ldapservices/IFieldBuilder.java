package com.renrevia.services.ldapservices;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Turns a request of a remote system into the named fields that an authenticator reads.
 */
public interface IFieldBuilder
{
    /**
     *@param requestHeaderMap - map to which the fields are added
     *@param request - servlet request to read the fields from
     **/
    void buildFieldValue(Map<String, String> requestHeaderMap, HttpServletRequest request);
}
