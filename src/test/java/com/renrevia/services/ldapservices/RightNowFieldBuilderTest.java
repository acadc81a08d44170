/*
 * Checks the field map that RightNowFieldBuilder makes from a mocked request. Parameters and
 * headers are renamed to the authenticator's field names, an empty header gives way to the
 * parameter, and a USER_INFO attribute supplies the user's own details. The helpers map and fields
 * are reused by the authenticator test.
 */
package com.renrevia.services.ldapservices;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.renrevia.model.EOFactory;
import com.renrevia.model.Site;
import com.renrevia.model.UserInformation;
import com.webobjects.eocontrol.EOEditingContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class RightNowFieldBuilderTest
{
    static Map<String, String> map(String... namesAndValues)
    {
        Map<String, String> map = new HashMap<>();
        // Reads names and values in pairs; an odd count throws ArrayIndexOutOfBoundsException, and
        // a repeated name keeps its last value.
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /** the fields that the builder makes of a request with these parameters, headers and USER_INFO attribute */
    static Map<String, String> fields(Map<String, String> parameters, Map<String, String> headers, UserInformation user)
    {
        HttpServletRequest request = mock(HttpServletRequest.class);
        // Unknown names return null through the map, as a real request does for absent parameters
        // or headers.
        when(request.getParameter(anyString())).thenAnswer(call -> parameters.get(call.getArgument(0)));
        when(request.getHeader(anyString())).thenAnswer(call -> headers.get(call.getArgument(0)));
        // Any other attribute name returns Mockito's default null.
        when(request.getAttribute("USER_INFO")).thenReturn(user);
        Map<String, String> fields = new HashMap<>();
        new RightNowFieldBuilder().buildFieldValue(fields, request);
        return fields;
    }

    @Test
    public void chatRequestGivesItsFieldsAndTheDecryptedPasswordHeader()
    {
        // Expects parameters to be renamed, such as user to USER_ID and ssotoken to SSOToken, and
        // header names too, such as fname to USER_FN. The encrypted pswd header is expected to
        // come back decrypted as PASSWORD.
        assertEquals(map("workspaceType", "chat", "chatquestion", "Where is my order?", "contactfname", "Ann",
                "contactlname", "Lee", "contactemail", "ann@example.com", "USER_ID", "jdoe",
                "timestamp", "2026-12-12-06:00:00.000", "SSOToken", "abc", "ccasystem", "CP", "PASSWORD", "Welcome3",
                "email", "jdoe@acme.example", "USER_FN", "John", "USER_LN", "Doe", "LOCALE", "en_US", "LANGUAGE", "en"),
                fields(map("workspaceType", "chat", "chatquestion", "Where is my order?", "contactfname", "Ann",
                        "contactlname", "Lee", "contactemail", "ann@example.com", "user", "jdoe",
                        "generatedTimeStamp", "2026-12-12-06:00:00.000", "ssotoken", "abc", "cca_system", "CP"),
                        map("pswd", "bZtIO5St+EpOUb9OF0J3Xw==", "email", "jdoe@acme.example", "fname", "John",
                                "lname", "Doe", "locale", "en_US", "language", "en"), null));
    }

    @Test
    public void incidentRequestGivesItsFieldsAndTheDecryptedPasswordParameter()
    {
        // The pswd parameter has a space where the header form has '+', as form decoding leaves
        // it, and the empty email header yields to the email parameter; the expected PASSWORD is
        // still the same.
        assertEquals(map("workspaceType", "incident", "incidentnumber", "120315-000001", "incidentsubject", "Refund",
                "USER_ID", "jdoe", "PASSWORD", "Welcome3", "email", "jdoe@acme.example", "USER_FN", "John",
                "USER_LN", "Doe", "LANGUAGE", "en"),
                fields(map("workspaceType", "incident", "incidentnum", "120315-000001", "incidentsubject", "Refund",
                        "user", "jdoe", "user-agent.headers.pswd", "bZtIO5St EpOUb9OF0J3Xw==",
                        "email", "jdoe@acme.example", "fname", "John", "lname", "Doe", "language", "en"),
                        map("email", ""), null));
    }

    @Test
    public void userInformationGivesNamesAndAdminFlagAndPlainPasswordPassesAsItCame()
    {
        EOEditingContext ec = EOFactory.editingContext();
        UserInformation user = UserInformation.userWithIDInSite(ec, Site.parentSiteWithRefKey(ec, "acme"), "jdoe")
                .objectAtIndex(0);
        // With USER_INFO set, the names, email and IS_ADMIN come from the store user and override
        // the fname parameter and the email header, while the plain pswd header passes unchanged.
        assertEquals(map("USER_ID", "jdoe", "IS_ADMIN", "true", "PASSWORD", "Welcome3", "email", "jdoe@acme.example",
                "USER_FN", "John", "USER_LN", "Doe", "FULL_NAME", "John Doe"),
                fields(map("user", "jdoe", "fname", "Sam"), map("pswd", "Welcome3", "email", "sam@example.com"),
                        user));
    }
}
