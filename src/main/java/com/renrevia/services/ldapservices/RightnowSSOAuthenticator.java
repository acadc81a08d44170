/*
 * Authenticates a user for a domain in one of two ways: by user id and password against stored
 * user records, or by an SSO token checked against a hash of request fields and a configured
 * secret. authenticate reads the submitted field values, needs a non-blank user id and domain,
 * then picks the password path when no SSO token is given. On the SSO path it builds a parameter
 * map for a chat, incident or CP request, checks the request timestamp against a configured
 * window, recomputes an MD5 hex digest and compares it with the Base64-decoded token. Both paths
 * finish in buildUser, which gathers role and view names (prefixed R_ and V_) from stored user
 * data or from repository configuration and wraps them in a RoleBasedUser.
 */
package com.renrevia.services.ldapservices;

import com.renrevia.client.configuration.Configuration;
import com.renrevia.foundation.exceptions.CVSecurityException;
import com.renrevia.foundation.utilities.CVEncryption;
import com.renrevia.infra.IRoleBasedUser;
import com.renrevia.infra.IUser;
import com.renrevia.infra.RenreviaSecurityException;
import com.renrevia.infra.security.Field;
import com.renrevia.infra.security.FieldValue;
import com.renrevia.infra.security.IFieldNames;
import com.renrevia.infra.security.IUpdatableUserAuthenticator;
import com.renrevia.infra.security.InputField;
import com.renrevia.infra.security.RenreviaAuthenticationException;
import com.renrevia.infra.security.StandardPermission;
import com.renrevia.infra.security.impl.RoleBasedUser;
import com.renrevia.model.EOFactory;
import com.renrevia.model.SecurityRole;
import com.renrevia.model.Site;
import com.renrevia.model.UserInformation;
import com.renrevia.services.application.CVConfigurationManager;
import com.renrevia.util.security.SimplePrincipal;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.foundation.NSArray;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Permissions;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * authenticate writes the domain and enforcePasswordLifeCycle fields on the instance, and
 * getDomain and enforcePasswordLifecycle read back what the latest call left there.
 */
public class RightnowSSOAuthenticator implements IUpdatableUserAuthenticator, IFieldNames
{
    protected static Logger logger = Logger.getLogger(RightnowSSOAuthenticator.class);
    /**
     * Overwritten by each authenticate call with the submitted DOMAIN value, which may be null
     * when none was sent.
     */
    protected String domain = "";
    /**
     * The fields a login form is asked to supply; getAuthenticationFields returns this same array.
     */
    protected Field[] authenticationFields = { new InputField("USER_ID"), new InputField("PASSWORD") };
    
    /**
     * Keys used both to read submitted field values and as keys in the map that computeHash reads.
     */
    public static final String INCIDENT_NUMBER = "incidentnumber";
    public static final String INCIDENT_SUBJECT = "incidentsubject";
    public static final String USERNAME = "username";
    public static final String TIMESTAMP = "timestamp";
    public static final String SECRETKEY = "secretkey";
    
    /**
     * workspaceType decides which fields go into the SSO hash; "chat" and "incident" are the two
     * values handled.
     */
    public static final String CHATQUESTION = "chatquestion";
    public static final String WORKSPACETYPE = "workspaceType";
    public static final String WORKSPACETYPE_CHAT = "chat";
    public static final String WORKSPACETYPE_INCIDENT = "incident";

    /**
     * Customer contact fields that must be non-blank for a chat token to validate.
     */
    public static final String CONTACTFIRSTNAME = "contactfname";
    public static final String CONTACTLASTNAME = "contactlname";
    public static final String CONTACTEMAIL = "contactemail";
    /**
     * Digest name passed to MessageDigest.getInstance for every SSO hash.
     */
    private static final String DEFAULT_HASHALG = "MD5";
    /**
     * Configuration key whose value is read as a whole number of minutes in
     * requestWithInAllowedTimeDiff.
     */
    private static final String MAX_ALLOWED_REQUEST_TIME_DIFF = "maxallowedtimediff";
    
    //cca system
    public static final String CCA_SYSTEM ="ccasystem";
    /**
     * Value of ccasystem that selects the username-and-timestamp-only hash and the user-level
     * default role.
     */
    public static final String CCA_SYSTEM_CP ="CP";
    
    
    /**
     * Set only after a successful password login and never reset in this class, so it stays true
     * for this instance afterwards.
     */
    private boolean enforcePasswordLifeCycle = false;

    /**
     * Returns a user for a password or SSO login, or throws RenreviaAuthenticationException; it
     * never returns null. The checks run in order: user id, then domain, then password or token.
     */
    public IUser authenticate(FieldValue[] userInfo, Map roles2PermissionsMap, long timestamp)
            throws RenreviaAuthenticationException
    {
        String METHOD_NAME = "RightnowSSOAuthenticator.authenticate";
        IUser rc = null;
        if (logger.isDebugEnabled())
        {
            logger.debug(METHOD_NAME + "[Enter]");
        }
        String userId = getFieldValue("USER_ID", userInfo);
        if (logger.isDebugEnabled())
        {
            logger.debug(METHOD_NAME + " userId= " + userId);
        }

        if (isStringEmpty(userId))
        {
            throw new RenreviaAuthenticationException("User Id is empty");
        }
        String password = getFieldValue("PASSWORD", userInfo);
        String passwordEncrypted = getFieldValue("PASSWORD_ENCRYPTED", userInfo);
        // Boolean.valueOf yields true only for "true" in any letter case; a missing field gives
        // false.
        boolean passwordAlreadyEncrypted = Boolean.valueOf(passwordEncrypted);
        String fName = getFieldValue("USER_FN", userInfo);
        String lName = getFieldValue("USER_LN", userInfo);
        String fullName = getFieldValue("FULL_NAME", userInfo);
        String email = getFieldValue("email", userInfo);
        String isAdmin = getFieldValue("IS_ADMIN", userInfo);
        String ssoToken = getFieldValue("SSOToken", userInfo);
        // Both names missing gives " " (length 1), so the check below falls back to the user id;
        // "Ann" with no last name gives "Ann " and is kept.
        String displayName = (fName == null ? "" : fName) + " " + (lName == null ? "" : lName);
        if (displayName == null || displayName.length() < 2)
        {
            displayName = userId;
        }

        // Get the View/Site/Repository Info
        domain = getFieldValue("DOMAIN", userInfo);
        // The domain is checked after the user id, so an empty user id is reported even when the
        // domain is also empty.
        if (domain != null && !(domain.trim().equals("")))
        {

            if (logger.isDebugEnabled())
            {
                logger.debug(METHOD_NAME + " [first name]=" + fName);
                logger.debug(METHOD_NAME + " [last name]=" + lName);
                logger.debug(METHOD_NAME + " [full name]=" + fullName);
                logger.debug(METHOD_NAME + " [email ]=" + email);
                logger.debug(METHOD_NAME + " [isAdmin]=" + isAdmin);
                logger.debug(METHOD_NAME + " [incident num]=" + getFieldValue(INCIDENT_NUMBER, userInfo));
                logger.debug(METHOD_NAME + " [time stamp]=" + getFieldValue(TIMESTAMP, userInfo));
                logger.debug(METHOD_NAME + " [cca system]=" + getFieldValue(CCA_SYSTEM, userInfo));
                logger.debug(METHOD_NAME + " [ssoToken]=" + ssoToken);
            }

            // local user or SSO authentication
            if (isStringEmpty(ssoToken))
            {
                // Password path, taken when the token is null, blank or the text "null" as judged
                // by isStringEmpty.
                logger.debug(METHOD_NAME + " local (username + password) authentication ");

                if (isStringEmpty(password))
                {
                    throw new RenreviaAuthenticationException("Password is empty");
                }

                UserInformation user = null;

                try
                {
                    EOEditingContext ec = EOFactory.editingContext();
                    logger.debug(METHOD_NAME + " setting domain to be " + domain);

                    if (isStringEmpty(password))
                    {
                        throw new RenreviaAuthenticationException("Password is empty");
                    }

                    // Without a site for this domain the user stays null and the login fails
                    // below.
                    Site site = Site.parentSiteWithRefKey(ec, domain);
                    if (site != null)
                    {
                        // The flag tells the lookup whether the supplied password is already in
                        // encrypted form.
                        user = UserInformation.userWithIDAndPasswordInSite(ec, site, userId, password,
                                passwordAlreadyEncrypted);
                        logger.debug(METHOD_NAME + " Get user for log Login [user info] " + user);
                    }

                    // This exception is caught just below and rethrown as LOGIN_FAILED with it as
                    // the cause.
                    if (user == null)
                    {
                        throw new RenreviaAuthenticationException("LOGIN_FAILED user is null");
                    }
                    else
                    {
                        // To make sure users email address is set
                        if (getFieldValue("email", userInfo) == null)
                        {
                            // Runs only when getFieldValue found no non-blank email and the last
                            // match was null or absent; a blank but non-null email is left as is.
                            logger.debug(METHOD_NAME + " Update user email from null to " + user.email());
                            userInfo = updateFieldValue("email", user.email(), userInfo);
                           
                        }
                        // No domain is passed, so buildUser takes roles and views only from this
                        // stored user.
                        rc = buildUser(user.login(), user.fullName(), userInfo, null, timestamp, user);
                    }
                }
                catch (Exception e)
                {
                    // Every failure in this block, including a missing site or user, reaches the
                    // caller as LOGIN_FAILED with the cause attached.
                    logger.error("Error in local authentication............" + e.getMessage(), e);
                    throw new RenreviaAuthenticationException("LOGIN_FAILED", e);
                }

                // Only reached after buildUser returned without throwing.
                enforcePasswordLifeCycle = true;
            }
            else
            {
                // Filled by at most one of the branches below; when none matches it stays empty,
                // so validateSSO finds no timestamp and the login fails.
                Map<String, String> requestParams = new HashMap<String, String>();
                try
                {
                    // The chat test comes first, so a request with workspaceType chat is treated
                    // as chat even if ccasystem is CP.
                    if (WORKSPACETYPE_CHAT.equals(getFieldValue(WORKSPACETYPE, userInfo)))
                    {
                        requestParams.put(WORKSPACETYPE, WORKSPACETYPE_CHAT);
                        requestParams.put(CHATQUESTION, getFieldValue(CHATQUESTION, userInfo));
                        requestParams.put(CONTACTFIRSTNAME, getFieldValue(CONTACTFIRSTNAME, userInfo));
                        requestParams.put(CONTACTLASTNAME, getFieldValue(CONTACTLASTNAME, userInfo));
                        requestParams.put(CONTACTEMAIL, getFieldValue(CONTACTEMAIL, userInfo));

                        requestParams.put(TIMESTAMP, getFieldValue(TIMESTAMP, userInfo));
                        
                        // The configured secret is decrypted before use and becomes the last
                        // segment of the hashed string.
                        requestParams.put(SECRETKEY, CVEncryption.decryptResource(Configuration
                                .getStringForKey(SECRETKEY)));
                        logger.debug(METHOD_NAME + " [chatquestion]=" + getFieldValue(CHATQUESTION, userInfo));
                        logger.debug(METHOD_NAME + " [customer first name]=" + getFieldValue(CONTACTFIRSTNAME, userInfo));
                        logger.debug(METHOD_NAME + " [customer last name]=" + getFieldValue(CONTACTLASTNAME, userInfo));
                        logger.debug(METHOD_NAME + " [customer email ]=" + getFieldValue(CONTACTEMAIL, userInfo));
                    }
                    else if (WORKSPACETYPE_INCIDENT.equals(getFieldValue(WORKSPACETYPE, userInfo)))
                    {
                        // Unlike chat, the incident hash includes the login user id as username.
                        requestParams.put(WORKSPACETYPE, WORKSPACETYPE_INCIDENT);
                        requestParams.put(INCIDENT_NUMBER, getFieldValue(INCIDENT_NUMBER, userInfo));
                        requestParams.put(INCIDENT_SUBJECT, getFieldValue(INCIDENT_SUBJECT, userInfo));
                        requestParams.put(USERNAME, userId);

                        requestParams.put(TIMESTAMP, getFieldValue(TIMESTAMP, userInfo));
                        
                        requestParams.put(SECRETKEY, CVEncryption.decryptResource(Configuration
                                .getStringForKey(SECRETKEY)));
                    }
                    else if(CCA_SYSTEM_CP.equals(getFieldValue(CCA_SYSTEM, userInfo)))
                    {
                       // CP requests hash only user id, timestamp and secret.
                       logger.debug(METHOD_NAME + " [CP Request ]");
                       requestParams.put(CCA_SYSTEM, CCA_SYSTEM_CP);
                       requestParams.put(USERNAME, userId);
                       requestParams.put(TIMESTAMP, getFieldValue(TIMESTAMP, userInfo));
                       requestParams.put(SECRETKEY, CVEncryption.decryptResource(Configuration
                                .getStringForKey(SECRETKEY)));
                    }
                }
                catch(CVSecurityException e)
                {
                    // Only a CVSecurityException from decrypting the secret is turned into this
                    // message; other exceptions propagate.
                    logger.error(e);
                    throw new RenreviaAuthenticationException("Encrypted key is not valid");
                }


                logger.debug(METHOD_NAME + " SSO authentication ");
                if (logger.isDebugEnabled())
                {
                    logger.debug(METHOD_NAME + "[SSO Token]=" + ssoToken);
                }
                // Throws on a stale or malformed timestamp, missing fields or a bad configured
                // limit; returns false only when the hash does not match.
                boolean validSSOToken = validateSSO(ssoToken, requestParams);
                if (validSSOToken)
                {

                    // The SSO user has no stored record passed in, so buildUser looks it up in the
                    // domain and, failing that, assigns roles from configuration.
                    rc = buildUser(userId, displayName, userInfo, null, timestamp, null, domain, true);
                }
                // rc is still null here only when the token did not match.
                if (rc == null)
                {
                    throw new RenreviaAuthenticationException("LOGIN_FAILED");
                }
                else
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug(METHOD_NAME + "[Role Based User-User Id]=" + rc.getUserId());
                        logger.debug(METHOD_NAME + "[Role Based User-Login Id]=" + rc.getLoginId());
                    }
                }
            }
        }
        else
        {
            throw new RenreviaAuthenticationException("Domain [Repository] is empty");
        }
        return rc;
    }

    public Field[] getAuthenticationFields() throws RenreviaAuthenticationException
    {
        return authenticationFields;
    }

    public String getDomain()
    {
        return domain;
    }

    /**
     * The timestamp window is checked before the hash is computed. The outer catch wraps every
     * exception, including the RenreviaAuthenticationException thrown inside, so callers always
     * see "SSO Validation Failed" with the specific error as cause.
     */
    protected boolean validateSSO(String ssoToken, Map<String, String> requestParams) throws RenreviaAuthenticationException
    {
		try{
        final String METHOD_NAME = "RightnowSSOAuthenticator.validateSSO";

        if (logger.isDebugEnabled())
        {
            logger.debug(METHOD_NAME + "[ssoToken]=" + ssoToken);
        }
        // check the difference between tokens generation and token validation time
        try{
	        // A ParseException comes from a timestamp not in yyyy-MM-dd-HH:mm:ss.SSS form; a
	        // NumberFormatException comes from the configured minute limit.
	        if(!requestWithInAllowedTimeDiff(requestParams.get(TIMESTAMP)))
	        		throw new RenreviaAuthenticationException("The time difference between token generation and request to iconnect is more than allowed value ");
        }
        catch(ParseException parseException)
        {
        			throw new RenreviaAuthenticationException("Invalid timestamp format used for generating sso token", parseException);
        }
        catch(NumberFormatException numberFormatException)
        {
        	throw new RenreviaAuthenticationException("value configured for property maxallowedtimediff is not valid integer", numberFormatException);
        }

        // computeHash throws when a field required for the request type is blank, which ends in
        // the outer catch.
        String hashString = computeHash(requestParams);
        boolean ssoValid = compareHash(ssoToken, hashString);
        if (ssoValid)
        {
            logger.debug(METHOD_NAME + "SSOToken is valid");
        }
        else
        {
            logger.debug(METHOD_NAME + "SSOToken is NOT valid");
        }
        return ssoValid;
		}
		catch(Exception e)
		{
			logger.debug("SSO Validation failed. ", e);
			throw new RenreviaAuthenticationException("SSO Validation Failed",e);
		}
    }

    /**
     * Used by the password path: with no domain and auto-create off, roles come only from the
     * given user.
     */
    @SuppressWarnings("unchecked")
    protected IUser buildUser(String userId, String displayName, FieldValue[] userInfo, Map roles2PermissionsMap,
            long timestamp, UserInformation user) throws RenreviaAuthenticationException
    {
        return buildUser(userId, displayName, userInfo, roles2PermissionsMap, timestamp, user, null, false);
    }

    /**
     * Roles start from the keys of roles2PermissionsMap when given; both callers here pass null,
     * so the set starts empty. Email and display name come from the fields unless a stored user
     * was passed in.
     */
    @SuppressWarnings("unchecked")
    protected IUser buildUser(String userId, String displayName, FieldValue[] userInfo, Map roles2PermissionsMap,
            long timestamp, UserInformation user, String domain, boolean autoCreate)
            throws RenreviaAuthenticationException
    {
        HashSet userRoles = new HashSet();
        if (roles2PermissionsMap != null)
        {
            userRoles = new HashSet(roles2PermissionsMap.keySet());
        }
        String email = getFieldValue("email", userInfo);
        String name = displayName;

        // Get user information from Renrevia
        UserInformation userInformation = user;

        // Only a stored user passed in by the caller replaces email and name; a user found by the
        // lookup below supplies roles and views but not these.
        if (userInformation != null)
        {
            email = user.email();
            name = user.fullName();
        }
        else if (domain == null || "".equals(domain))
        {
            // no domain to look the user up in
        }
        else
        {
            try
            {
                // Looks the user up by id alone within the domain's site, so the SSO path can
                // match a stored record without a password.
                EOEditingContext ec = EOFactory.editingContext();
                Site site = Site.parentSiteWithRefKey(ec, domain);
                if (site != null)
                {
                    NSArray<UserInformation> usersWithMatchingLoginIDs =
                            UserInformation.userWithIDInSite(ec, site, userId);
                    if ((usersWithMatchingLoginIDs != null) && (usersWithMatchingLoginIDs.count() > 0))
                    {
                        // Zero matches leave userInformation null and lead to configuration-based
                        // roles below.
                        if (usersWithMatchingLoginIDs.count() == 1)
                        {
                            userInformation = usersWithMatchingLoginIDs.objectAtIndex(0);
                        }
                        else if (usersWithMatchingLoginIDs.count() > 1)
                        {
                            // This is caught a few lines down and rethrown as LOGIN_FAILED.
                            throw new IllegalStateException(
                                    "RightnowSSOAuthenticator: More than one User was found with userID " + userId);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Error in local authentication............" + e.getMessage(), e);
                throw new RenreviaAuthenticationException("LOGIN_FAILED", e);
            }
        }

        // Configuration roles apply only with auto-create on and a domain present; otherwise an
        // unmatched user gets no roles beyond any from the map.
        if (userInformation == null)
        {
            if (autoCreate == false || domain == null || "".equals(domain))
            {
                // do nothing in auto create
            }
            else
            {
                // check role and view configuration
                CVConfigurationManager confManager = CVConfigurationManager.cachedInstanceForRepository(domain);
                // When this flag is true no roles or views are added here, and the user is built
                // with an empty set.
                boolean checkRoleAndView = confManager.isValueTrue("REMOTE_CRM_CHECKROLEANDVIEW_ENABLED");
                if (!checkRoleAndView)
                {
                    // Example: "agent,,viewer" splits to agent, empty and viewer, giving R_agent
                    // and R_viewer; list items are not trimmed, so ", viewer" gives "R_ viewer".
                    String roles = confManager.valueForKey("REMOTE_ROLES").trim();
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Configured remote roles [REMOTE_ROLES]:  " + roles);
                    }
                    // With no configured roles, CP requests get the user default role and all
                    // others the administration default role.
                    if (roles == null || roles.length() <= 0)
                    {
                     if(CCA_SYSTEM_CP.equals(getFieldValue(CCA_SYSTEM, userInfo)))
                     {
                        userRoles.add("R_DEFAULT_USER_ROLE");
                     } 
                     else
                     {
                        userRoles.add("R_DEFAULT_ADMINISTRATION_ROLE");
                     }
                    }
                    else
                    {
                        String[] roleRefs = roles.split(",");
                        for (String roleRef : roleRefs)
                        {
                            if (!"".equals(roleRef))
                            {
                                userRoles.add("R_" + roleRef);
                            }
                        }
                    }
                    String views = confManager.valueForKey("REMOTE_VIEWS").trim();
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Configured remote roles [REMOTE_VIEWS]:  " + views);
                    }
                    // With no configured views the user gets a view named after the domain, for
                    // example V_sales for domain "sales".
                    if (views == null || views.length() <= 0)
                    {
                        userRoles.add("V_" + domain);
                    }
                    else
                    {
                        String[] viewRefs = views.split(",");
                        for (String viewRef : viewRefs)
                        {
                            if (!"".equals(viewRef))
                            {
                                userRoles.add("V_" + viewRef);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // get the user defined roles & views in Renrevia
            if (userInformation.securityRoles() != null && userInformation.securityRoles().count() > 0)
            {
                // Walks the roles from last to first; the HashSet makes order irrelevant and
                // collapses duplicate keys.
                int i = userInformation.securityRoles().count();
                while (i > 0)
                {
                    SecurityRole securityRole = userInformation.securityRoles().objectAtIndex(--i);
                    userRoles.add("R_" + securityRole.referenceKey());
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Got a Role:  " + securityRole.referenceKey());
                    }
                }
            }
            // Views are added in the same set as roles, told apart only by the V_ prefix.
            if (userInformation.views() != null && userInformation.views().count() > 0)
            {
                int j = userInformation.views().count();
                while (j > 0)
                {
                    Site view = userInformation.views().objectAtIndex(--j);
                    userRoles.add("V_" + view.referenceKey());
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Got a View:  " + view.referenceKey());
                    }
                }
            }
        }

        // Every built user carries the single permission "none"; access is expressed through the
        // role and view names.
        Permissions permissions = new Permissions();
        permissions.add(new StandardPermission("none"));
        try
        {
            // Role and view names travel in one set; the second argument is an empty string and
            // the last is null.
            RoleBasedUser rbu = new RoleBasedUser(userId, "", name, new SimplePrincipal(userId), userRoles, permissions,
                    timestamp, null);
            rbu.setEmailAddress(email);
            return rbu;
        }
        catch (RenreviaSecurityException ex)
        {
            throw new RenreviaAuthenticationException(ex);
        }
    }

    /**
     * Returns the first match with a non-blank value. If every match is blank, the last match's
     * raw value is returned: [email="", email="a@b"] gives "a@b", while [email="  "] gives "  ".
     * No match or a null array gives null.
     */
    protected String getFieldValue(String fieldName, FieldValue[] userInfo)
    {
        String rc = null;
        if (userInfo != null)
        {
            for (int i = 0; i < userInfo.length; i++)
            {
                FieldValue f = userInfo[i];
                // Names are compared exactly, so "email" and "EMAIL" are different fields.
                if (f.getName().equals(fieldName))
                {
                    rc = f.getValue();

                    if (rc != null && !"".equals(rc.trim()))
                    {
                        return rc;
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Replaces the first matching entry inside the caller's array, or returns a new array one
     * longer with the field appended; callers must use the returned array. A null array is
     * returned as null.
     */
    protected FieldValue[] updateFieldValue(String fieldName, String newValue, FieldValue[] userInfo)
    {
        boolean foundField = false;
        if (userInfo != null)
        {
            for (int i = 0; i < userInfo.length; i++)
            {
                FieldValue f = userInfo[i];
                if (f.getName().equals(fieldName))
                {
                    userInfo[i] = new FieldValue(fieldName, newValue);
                    foundField = true;
                    break;
                }
            }

            // if the field does not exist create new array
            if (!foundField)
            {
                FieldValue[] newUserInfo = new FieldValue[userInfo.length + 1];
                System.arraycopy(userInfo, 0, newUserInfo, 0, userInfo.length);
                userInfo = newUserInfo;
                userInfo[userInfo.length - 1] = new FieldValue(fieldName, newValue);
            }

            return userInfo;
        }
        return userInfo;
    }

    /**
     * Treats null, empty, whitespace-only and the literal text "null" as empty, so a client
     * sending "null" as a token or password is handled as if it sent nothing.
     */
    public boolean isStringEmpty(String info)
    {
        if (info == null || info.equals("") || info.trim().isEmpty() || info.equals("null"))
            return true;

        return false;
    }

    /**
     * An update is requested only for users flagged as new; the user object is not inspected.
     */
    public boolean isUpdateRequired(IRoleBasedUser iUser, boolean newUser)
    {
        return newUser;
    }

    /**
     * Reports whether the latest successful authentication on this instance used the password
     * path.
     */
    public boolean enforcePasswordLifecycle()
    {
        return enforcePasswordLifeCycle;
    }

    /**
     * Chooses the hash input by request type, requires its fields to be non-blank, and joins them
     * with underscores. Example for CP: username u1, timestamp T and key K hash the UTF-8 bytes of
     * "u1_T_K".
     */
    private String computeHash(Map<String, String> params) throws NoSuchAlgorithmException, IOException, Exception
    {

        MessageDigest dg = MessageDigest.getInstance(DEFAULT_HASHALG);

        // Matched case-insensitively here, though authenticate only stores the exact constants.
        if (params.containsKey(WORKSPACETYPE) && WORKSPACETYPE_CHAT.equalsIgnoreCase(params.get(WORKSPACETYPE)))
        {

            if (!params.containsKey(CONTACTFIRSTNAME) || isStringEmpty(params.get(CONTACTFIRSTNAME)))
                throw new Exception("first name of customer is not present");

            if (!params.containsKey(CONTACTLASTNAME) || isStringEmpty(params.get(CONTACTLASTNAME)))
                throw new Exception("last name of customer is not present");

            if (!params.containsKey(CONTACTEMAIL) || isStringEmpty(params.get(CONTACTEMAIL)))
                throw new Exception("email id of customer is not present");

            if (!params.containsKey(TIMESTAMP) || isStringEmpty(params.get(TIMESTAMP)))
                throw new Exception("timestamp not present");

            if (!params.containsKey(SECRETKEY) || isStringEmpty(params.get(SECRETKEY)))
                throw new Exception("secretkey not present");

            // chatquestion is not checked for blankness; a null value joins as the text "null".
            dg.update((params.get(CONTACTFIRSTNAME) + "_" + params.get(CONTACTLASTNAME) + "_"
                    + params.get(CONTACTEMAIL) + "_" + params.get(CHATQUESTION) + "_" + params.get(TIMESTAMP) + "_" + params.get(SECRETKEY))
                    .getBytes("UTF-8"));
        }
        else if (params.containsKey(WORKSPACETYPE) && WORKSPACETYPE_INCIDENT.equalsIgnoreCase(params.get(WORKSPACETYPE)))
        {
            if (!params.containsKey(INCIDENT_NUMBER) || isStringEmpty(params.get(INCIDENT_NUMBER)))
                throw new Exception("incident number not present");

            if (!params.containsKey(INCIDENT_SUBJECT) || isStringEmpty(params.get(INCIDENT_SUBJECT)))
                throw new Exception("incident subject not present");

            if (!params.containsKey(USERNAME) || isStringEmpty(params.get(USERNAME)))
                throw new Exception("username not present");

            if (!params.containsKey(TIMESTAMP) || isStringEmpty(params.get(TIMESTAMP)))
                throw new Exception("timestamp not present");

            if (!params.containsKey(SECRETKEY) || isStringEmpty(params.get(SECRETKEY)))
                throw new Exception("secretkey not present");

            // Field order must match the sender's: number, subject, username, timestamp, secret.
            dg.update((params.get(INCIDENT_NUMBER) + "_" + params.get(INCIDENT_SUBJECT) + "_" + params.get(USERNAME)
                    + "_" + params.get(TIMESTAMP) + "_" + params.get(SECRETKEY)).getBytes("UTF-8"));
        }
         else if (params.containsKey(CCA_SYSTEM) && CCA_SYSTEM_CP.equalsIgnoreCase(params.get(CCA_SYSTEM)))
        {
            if (!params.containsKey(USERNAME) || isStringEmpty(params.get(USERNAME)))
                throw new Exception("username not present");

            if (!params.containsKey(TIMESTAMP) || isStringEmpty(params.get(TIMESTAMP)))
                throw new Exception("timestamp not present");

            if (!params.containsKey(SECRETKEY) || isStringEmpty(params.get(SECRETKEY)))
                throw new Exception("secretkey not present");

            dg.update((params.get(USERNAME) + "_" + params.get(TIMESTAMP) + "_" + params.get(SECRETKEY)).getBytes("UTF-8"));    
        }

        // An MD5 digest is 16 bytes, so a successful call returns 32 lowercase hex characters.
        return getHashAsString(dg.digest());
    }

    /**
     * The token is expected to be the Base64 encoding of the hex digest text, not of the raw
     * digest bytes.
     */
    private boolean compareHash(String SSOToken, String hashString)
    {

        if (logger.isDebugEnabled())
        {
            logger.debug(" Token string generated in iconnect is " + hashString);
        }
        if (logger.isDebugEnabled())
        {

            logger.debug(" decoded Token string generated in rightnow is " + decodeString(SSOToken));
        }
        // String.equals is case-sensitive, so the sender's hex must be lowercase like
        // getHashAsString's output.
        return hashString.equals(decodeString(SSOToken));
    }

    /**
     * A null array gives the fixed string "00".
     */
    public String getHashAsString(byte[] hash)
    {
        if (hash == null)
        {
            return "00";
        }
        StringBuilder builder = new StringBuilder();

        for (byte b : hash)
        {
            // %02x on a byte prints its unsigned value in two digits, so -1 becomes "ff" and 10
            // becomes "0a".
            builder.append(String.format("%02x", b));
        }

        return builder.toString();
    }

    /**
     * Passing true to encodeBase64 splits the output into lines with CRLF breaks every 76
     * characters. getBytes uses the platform default charset.
     */
    static String encodeString(String str)
    {
        byte[] encoded = Base64.encodeBase64(str.getBytes(), true);
        return new String(encoded);
    }

    static String encode(byte[] arr)
    {
        byte[] encoded = Base64.encodeBase64(arr, true);
        return new String(encoded);
    }

    /**
     * Returns null for null input; the decoded bytes are read with the platform default charset.
     */
    static String decodeString(String str)
    {
        if (str != null)
            return new String(Base64.decodeBase64(str.getBytes()));
        else
            return str;
    }

    /**
     * Same decoding as decodeString, but from bytes and without the null check.
     */
    static String decode(byte[] arr)
    {
        return new String(Base64.decodeBase64(arr));
    }
    
    /**
     * Parses the token's timestamp as UTC and compares it with the current time. A timestamp ahead
     * of now counts the same as one behind it, because the difference is absolute.
     */
    public static boolean requestWithInAllowedTimeDiff(String generatedTimeStamp) throws ParseException,NumberFormatException 
    {
        // A new formatter is built on each call; the pattern must match the sender's timestamp
        // exactly, milliseconds included.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
        
        TimeZone utctz = TimeZone.getTimeZone("UTC");
        format.setTimeZone(utctz);
        //this is where the parse exception found due to invalid date format.
            Date generatedDate = format.parse(generatedTimeStamp);
        
            Calendar now = Calendar.getInstance(utctz);
            // Both times are epoch milliseconds, so the time zone matters only for parsing the
            // text.
            long diff = Math.abs(now.getTimeInMillis() - generatedDate.getTime());
            // Integer division truncates: 359,000 ms (5 min 59 s) counts as 5 minutes.
            long diffMinutes = diff / (60 * 1000);
            if (logger.isDebugEnabled())
            {
                logger.debug("date 1 is upd " + generatedDate);
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("date 2 is " + now.getTime());
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("diff value in milli seconds is " + diff);
            }
         //this is where the nfe found due to invalid non integer value for property.
            String maxAllowedDiff = Configuration.getStringForKey(MAX_ALLOWED_REQUEST_TIME_DIFF);
            // The limit is read on every call. With a limit of 5, a gap of 5 min 59 s passes and 6
            // min fails; a gap of exactly zero milliseconds also returns false.
            int maxAllowedDiffMinutes = Integer.parseInt(maxAllowedDiff);

            // check the difference is within the configured minutes
            if (diff > 0 && diffMinutes <= maxAllowedDiffMinutes)
                return true;
    
        return false;
    }
}
