package com.renrevia.infra.security;

import com.renrevia.infra.IRoleBasedUser;
import com.renrevia.infra.IUser;

import java.util.Map;

/**
 * An authenticator that signs users in from field values and tells the host whether to update them.
 */
public interface IUpdatableUserAuthenticator
{
    /**
     *@param userInfo - the field values of the request
     *@param roles2PermissionsMap - roles given to every user, may be null
     *@param timestamp - time of the request
     *@return the signed in user, null when the user is not known
     **/
    IUser authenticate(FieldValue[] userInfo, Map roles2PermissionsMap, long timestamp)
            throws RenreviaAuthenticationException;

    /**
     * Names the fields whose values authenticate looks for in userInfo.
     */
    Field[] getAuthenticationFields() throws RenreviaAuthenticationException;

    boolean isUpdateRequired(IRoleBasedUser iUser, boolean newUser);

    /**
     * RightnowSSOAuthenticator answers true, as its tests assert.
     */
    boolean enforcePasswordLifecycle();
}
