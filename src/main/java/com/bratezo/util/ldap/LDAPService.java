/*
 * Declares lookups of one contact by user id or by mail address, returned as a ContactDTO or as
 * its XML string.
 */
package com.bratezo.util.ldap;

import javax.naming.NamingException;

public interface LDAPService 
{
	public ContactDTO getContactDetailsBySSOUID(String ssoUserId) throws NamingException;
	
	public ContactDTO getContactDetailsByMailId(String mailId) throws NamingException;
	
	public String getContactDetailsAsXMLStringBySSOUID(String ssoUserId);
	
	public String getContactDetailsAsXMLStringByMailId(String mailId);
}
