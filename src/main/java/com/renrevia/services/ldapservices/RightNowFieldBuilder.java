/*
 * Copies chosen request parameters, headers and the USER_INFO request attribute into a map
 * supplied by the caller, using the key names a downstream consumer expects. Values that are
 * missing are left out, and most blank values are too. When the user attribute is present, it is
 * the only source of email and names. Otherwise each value comes from a header, with the parameter
 * of the same name as fallback. The password is decrypted before it is stored.
 */
package com.renrevia.services.ldapservices;

import com.renrevia.foundation.exceptions.CVSecurityException;
import com.renrevia.foundation.utilities.CVEncryption;
import com.renrevia.model.UserInformation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class RightNowFieldBuilder implements IFieldBuilder
{

	protected static Logger logger = Logger.getLogger(RightNowFieldBuilder.class);

	/**
	 *@param requestHeaderMap - map to which the header elements are added
	 *@param request - servlet request with user/password and other attributes
	 **/
	public void buildFieldValue(Map<String, String> requestHeaderMap, HttpServletRequest request)
	{
		// With no request the map is left untouched. With a request the map must not be null,
		// since every value is added with put.
		if (request == null)
		{
			return;
		}

		// workspace specific parameters
		String workspaceType = request.getParameter("workspaceType");
		// The type is stored untrimmed. The chat and incident branches compare it exactly and
		// case-sensitively, so "Chat" is stored but adds no chat fields.
		if (workspaceType != null && !"".equals(workspaceType.trim()))
		{
			requestHeaderMap.put("workspaceType", workspaceType);
			if ("chat".equals(workspaceType))
			{
				String chatQuestion = request.getParameter("chatquestion");
				if (chatQuestion != null && !"".equals(chatQuestion.trim()))
				{
					requestHeaderMap.put("chatquestion", chatQuestion);
				}

				String contactFirstName = request.getParameter("contactfname");
				if (contactFirstName != null && !"".equals(contactFirstName.trim()))
				{
					requestHeaderMap.put("contactfname", contactFirstName);
				}

				String contactLastName = request.getParameter("contactlname");
				if (contactLastName != null && !"".equals(contactLastName.trim()))
				{
					requestHeaderMap.put("contactlname", contactLastName);
				}

				String contactEmail = request.getParameter("contactemail");
				if (contactEmail != null && !"".equals(contactEmail.trim()))
				{
					requestHeaderMap.put("contactemail", contactEmail);
				}
			}
			else if ("incident".equals(workspaceType))
			{
				// The parameter name and the map key differ: incidentnum is stored under
				// incidentnumber.
				String incidentnum = request.getParameter("incidentnum");
				if (incidentnum != null && !"".equals(incidentnum.trim()))
				{
					requestHeaderMap.put("incidentnumber", incidentnum);
				}

				String incidentsubject = request.getParameter("incidentsubject");
				if (incidentsubject != null && !"".equals(incidentsubject.trim()))
				{
					requestHeaderMap.put("incidentsubject", incidentsubject);
				}
			}
		}

		// other header attributes
		String userId = request.getParameter("user");
		logger.debug(" requested user is -> " + userId);
		if (userId != null && !"".equals(userId.trim()))
			requestHeaderMap.put("USER_ID", userId);

		String generatedTimeStamp = request.getParameter("generatedTimeStamp");
		if (generatedTimeStamp != null && !"".equals(generatedTimeStamp.trim()))
			requestHeaderMap.put("timestamp", generatedTimeStamp);

		String ssoToken = request.getParameter("ssotoken");
		// Unlike the other parameters, the token is only checked for null, so an empty ssotoken is
		// still passed on.
		if (ssoToken != null)
			requestHeaderMap.put("SSOToken", ssoToken);

		// pass on the admin flag of the middleware user, if there is one
		UserInformation user = (UserInformation) request.getAttribute("USER_INFO");
		logger.debug(" IM User Information -> " + user);
		if (user != null)
		{
			requestHeaderMap.put("IS_ADMIN", String.valueOf(user.isAdminUser()));
		}

		// get cca system
		String ccaSystem = request.getParameter("cca_system");
		if (ccaSystem != null && !"".equals(ccaSystem.trim()))
		{
			requestHeaderMap.put("ccasystem", ccaSystem);
		}
		
		// the encrypted password comes as header pswd or as parameter user-agent.headers.pswd
		String password = request.getHeader("pswd");
		// An empty header counts as missing, so the parameter is tried next. Email, names, locale
		// and language below use the same header-then-parameter order.
		if ((password == null) || ("".equalsIgnoreCase(password)))
		{
			password = request.getParameter("user-agent.headers.pswd");
		}
		if (password != null)
		{
			// needs to be decrypted
			try {
				// A plus sign in URL-encoded input decodes to a space, so spaces are turned back
				// into plus signs before decrypting. If decryption fails or returns null, the raw
				// value is kept and still stored under PASSWORD.
				String decryptedPassword = CVEncryption.decryptResource(password.replace(' ', '+'));
				if (decryptedPassword != null) {
					password = decryptedPassword;
				}
			} catch (CVSecurityException e) {
				logger.debug("Failed to decrypt password");
			}

			requestHeaderMap.put("PASSWORD", password);
		}
		else
			logger.debug("RightNowFieldBuilder no password.");
		
		String emailAddr = null;
		// When USER_INFO is present, its email is used and headers and parameters are not read,
		// and a null email then adds no key. The first and last names work the same way.
		if (user != null) {
			emailAddr = user.email();
		}
		else {
            emailAddr = request.getHeader("email");
            if ((emailAddr == null) || ("".equalsIgnoreCase(emailAddr)))
            {
                emailAddr = request.getParameter("email");
            }
		}
        if (emailAddr != null)
        	requestHeaderMap.put("email", emailAddr);
		
		String fName = null;
        if (user != null) {
        	fName = user.firstName();
        }
        else {
			fName = request.getHeader("fname");
			if ((fName == null) || ("".equalsIgnoreCase(fName)))
			{
				fName = request.getParameter("fname");
			}
        }
        if (fName != null)
        	requestHeaderMap.put("USER_FN", fName);

		String lName = null;
        if (user != null) {
        	lName = user.lastName();
        }
        else {
			lName = request.getHeader("lname");
			if ((lName == null) || ("".equalsIgnoreCase(lName)))
			{
				lName = request.getParameter("lname");
			}
        }
        if (lName != null)
        	requestHeaderMap.put("USER_LN", lName);

		// The full name has no header or parameter fallback, so FULL_NAME is only ever set from
		// the user attribute.
		String fullName = null;
        if (user != null) {
        	fullName = user.fullName();
        }
        if (fullName != null)
        	requestHeaderMap.put("FULL_NAME", fullName);

        String locale = request.getHeader("locale");
        if ((locale == null) || ("".equalsIgnoreCase(locale)))
        {
        	locale = request.getParameter("locale");
        }
        // As with the header fallbacks above, a blank parameter value is still stored here; only
        // null is skipped.
        if (locale != null)
        	requestHeaderMap.put("LOCALE", locale);

		String language = request.getHeader("language");
		if (language == null || "".equalsIgnoreCase(language))
		{
			language = request.getParameter("language");
		}
		if (language != null)
			requestHeaderMap.put("LANGUAGE", language);
	}
}
