/*
 * Drives RightnowSSOAuthenticator end to end through the field builder, as the host does, against
 * the store and repository settings on the class path. Tokens are computed here the way the remote
 * system makes them, which pins down the hashed values of each workspace type and their order. The
 * tests also cover store logins, role and view naming, token tampering, timestamp age and the
 * messages for empty fields.
 */
package com.renrevia.services.ldapservices;

import static com.renrevia.services.ldapservices.RightNowFieldBuilderTest.fields;
import static com.renrevia.services.ldapservices.RightNowFieldBuilderTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renrevia.infra.IRoleBasedUser;
import com.renrevia.infra.security.FieldValue;
import com.renrevia.infra.security.RenreviaAuthenticationException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

public class RightnowSSOAuthenticatorTest
{
    private final RightnowSSOAuthenticator authenticator = new RightnowSSOAuthenticator();

    /** signs in as the host does: the builder's fields of the request, and the repository as DOMAIN */
    private IRoleBasedUser signIn(String domain, Map<String, String> parameters, Map<String, String> headers)
            throws RenreviaAuthenticationException
    {
        Map<String, String> fields = fields(parameters, headers, null);
        // DOMAIN is added after the builder runs, so it names the repository, as in the login
        // server.
        fields.put("DOMAIN", domain);
        FieldValue[] values = fields.entrySet().stream()
                .map(field -> new FieldValue(field.getKey(), field.getValue())).toArray(FieldValue[]::new);
        // The request time is now, so token ages are measured against the clock.
        return (IRoleBasedUser) authenticator.authenticate(values, null, System.currentTimeMillis());
    }

    private static String timestamp(long millisAgo)
    {
        // Formatted in UTC in the layout the authenticator accepts; the malformed-timestamp test
        // shows that other layouts are refused.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millisAgo));
    }

    /** the token RightNow makes: base64 of the hex MD5 of the values and the secret key, joined by _ */
    private static String token(String... values)
    {
        // md5Hex gives 32 hex characters, and base64 of those 32 bytes is 44 characters ending in
        // one '='. Tokens for two different repositories use this same suffix.
        return Base64.encodeBase64String(DigestUtils.md5Hex(String.join("_", values) + "_acme-sso-secret").getBytes());
    }

    private static Map<String, String> incident(String user, String timestamp)
    {
        // Incident tokens hash the number, subject, user and timestamp, in that order.
        return map("workspaceType", "incident", "incidentnum", "120315-000001", "incidentsubject", "Refund",
                "user", user, "generatedTimeStamp", timestamp,
                "ssotoken", token("120315-000001", "Refund", user, timestamp));
    }

    @Test
    public void localLoginGivesTheStoreUserWithItsRolesAndViews() throws Exception
    {
        // Local login: no token, just the user and the encrypted pswd header, checked against the
        // store.
        IRoleBasedUser user = signIn("acme", map("user", "jdoe"), map("pswd", "bZtIO5St+EpOUb9OF0J3Xw=="));
        assertEquals("jdoe", user.getUserId());
        assertEquals("John Doe", user.getName());
        assertEquals("jdoe@acme.example", user.getEmailAddress());
        // Roles and views share one set and are told apart by their R_ and V_ prefixes.
        assertEquals(Set.of("R_AGENT", "R_SUPERVISOR", "V_acme_sales", "V_acme_support"), user.getRoles());
        assertTrue(authenticator.enforcePasswordLifecycle());
    }

    @Test
    public void localLoginRefusesAWrongPasswordAndEmptyFields() throws Exception
    {
        // A wrong password surfaces as a wrapped cause, while the three empty-field checks throw
        // their message directly.
        assertEquals("LOGIN_FAILED user is null", assertThrows(RenreviaAuthenticationException.class,
                () -> signIn("acme", map("user", "jdoe"), map("pswd", "Welcome1"))).getCause().getMessage());
        assertEquals("User Id is empty", assertThrows(RenreviaAuthenticationException.class,
                () -> signIn("acme", map(), map("pswd", "Welcome3"))).getMessage());
        assertEquals("Password is empty", assertThrows(RenreviaAuthenticationException.class,
                () -> signIn("acme", map("user", "jdoe"), map())).getMessage());
        assertEquals("Domain [Repository] is empty", assertThrows(RenreviaAuthenticationException.class,
                () -> signIn("", map("user", "jdoe"), map("pswd", "Welcome3"))).getMessage());
    }

    @Test
    public void chatWorkspaceTokenSignsInAndATokenOverOtherValuesFails() throws Exception
    {
        String timestamp = timestamp(2000);
        // Chat tokens hash the contact's first name, last name and email, then the question and
        // the timestamp, in that order.
        Map<String, String> chat = map("workspaceType", "chat", "chatquestion", "Where is my order?",
                "contactfname", "Ann", "contactlname", "Lee", "contactemail", "ann@example.com", "user", "agent7",
                "generatedTimeStamp", timestamp,
                "ssotoken", token("Ann", "Lee", "ann@example.com", "Where is my order?", timestamp));
        // agent7 signs in on the token alone; the name joins the fname and lname headers with a
        // space.
        IRoleBasedUser user = signIn("acme", chat, map("fname", "Sam", "lname", "Smith", "email", "sam@acme.example"));
        assertEquals("agent7", user.getUserId());
        assertEquals("agent7", user.getLoginId());
        assertEquals("Sam Smith", user.getName());
        assertEquals("sam@acme.example", user.getEmailAddress());

        // Changing a hashed value after the token was made must break the match, which shows up as
        // the exception's own message LOGIN_FAILED.
        chat.put("chatquestion", "Where is my refund?");
        assertEquals("LOGIN_FAILED",
                assertThrows(RenreviaAuthenticationException.class, () -> signIn("acme", chat, map())).getMessage());
    }

    @Test
    public void incidentWorkspaceTokenSignsInAStoreUserWithItsRolesAndViews() throws Exception
    {
        // A valid token for a store user gives the same roles and views as that user's local
        // login.
        assertEquals(Set.of("R_AGENT", "R_SUPERVISOR", "V_acme_sales", "V_acme_support"),
                signIn("acme", incident("jdoe", timestamp(2000)), map()).getRoles());
    }

    @Test
    public void customerPortalTokenSignsInAUserWithoutNamesUnderItsUserId() throws Exception
    {
        String timestamp = timestamp(2000);
        // Customer portal tokens (cca_system CP) hash only the user and the timestamp.
        IRoleBasedUser user = signIn("initech", map("cca_system", "CP", "user", "pat", "generatedTimeStamp", timestamp,
                "ssotoken", token("pat", timestamp)), map());
        assertEquals("pat", user.getUserId());
        // No name fields were sent, so the name falls back to the user id.
        assertEquals("pat", user.getName());
        assertEquals(Set.of("R_DEFAULT_USER_ROLE", "V_initech"), user.getRoles());
    }

    @Test
    public void ssoUsersOutsideTheStoreGetTheRepositorysRemoteOrDefaultRolesOrNone() throws Exception
    {
        // For a user outside the store, three repositories give three different role sets, and the
        // last gives none.
        assertEquals(Set.of("R_AGENT", "V_acme_support"), signIn("acme", incident("agent7", timestamp(2000)), map())
                .getRoles());
        assertEquals(Set.of("R_DEFAULT_ADMINISTRATION_ROLE", "V_initech"),
                signIn("initech", incident("agent7", timestamp(2000)), map()).getRoles());
        assertEquals(Set.of(), signIn("globex", incident("agent7", timestamp(2000)), map()).getRoles());
    }

    @Test
    public void tokenWithAStaleOrMalformedTimestampIsRefused()
    {
        // A token one hour old (60 × 60 × 1000 = 3,600,000 ms) is refused while one 2,000 ms old
        // passes, so the allowed age lies between the two.
        assertEquals("The time difference between token generation and request to iconnect is more than allowed value ",
                assertThrows(RenreviaAuthenticationException.class,
                        () -> signIn("acme", incident("jdoe", timestamp(60 * 60 * 1000)), map())).getCause().getMessage());
        // A slash-separated timestamp does not fit the yyyy-MM-dd-HH:mm:ss.SSS layout and fails
        // with the format message rather than the age message.
        assertEquals("Invalid timestamp format used for generating sso token",
                assertThrows(RenreviaAuthenticationException.class,
                        () -> signIn("acme", incident("jdoe", "12/12/2026 06:00"), map())).getCause().getMessage());
    }
}
