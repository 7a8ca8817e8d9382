/*
 * Console drivers for LDAPService: each static helper builds a fresh service implementation, runs
 * one lookup with its argument and prints the ContactDTO or XML string it gets back. A fresh
 * instance per call matters because every lookup closes the instance's directory context. main
 * only constructs the service and runs one mail lookup, and it discards the resulting XML.
 */
package com.bratezo.util.ldap;

import java.io.IOException;

import javax.naming.NamingException;

public class LDAPTest {

	static LDAPService ldapService;
	
	public static void getContactDetailsBySSOUID(String arg)
			throws Exception {

		ldapService = new WileyLDAPServiceImpl();

		ContactDTO contactDTO = ldapService.getContactDetailsBySSOUID(arg);

		System.out.println("\n ContactDTO  for  UID : " + arg + "  "
				+ contactDTO);
	}
	
	public static void getContactDetailsByMailId(String arg)
			throws Exception {

		ldapService = new WileyLDAPServiceImpl();

		ContactDTO contactDTO = ldapService.getContactDetailsByMailId(arg);

		System.out.println("\n ContactDTO  for  Mail Id : " + arg + "  "
				+ contactDTO);
	}
	
	public static void getContactDetailsAsXMLStringByMailId(String arg)
			throws Exception {

		ldapService = new WileyLDAPServiceImpl();

		String contactDTOStr = ldapService.getContactDetailsAsXMLStringByMailId(arg);

		System.out
				.println("\n XML Format User Details for  Mail Id : "
							+ arg + "  " + contactDTOStr);
	}
	
	public static void getContactDetailsAsXMLStringBySSOUID(String arg)
			throws Exception {

		ldapService = new WileyLDAPServiceImpl();

		String contactDTOStr = ldapService
				.getContactDetailsAsXMLStringBySSOUID(arg);

		System.out
				.println("\n XML Format User Details for  User Id : "
							+ arg + "  " + contactDTOStr);
	}

	public static void main(String[] args) {
		try {
			// Only the constructor can raise the checked exceptions caught below, because the XML
			// lookup catches its own NamingException and reports it inside the returned XML.
			ldapService = new WileyLDAPServiceImpl();

			ldapService.getContactDetailsAsXMLStringByMailId("jdoe@exam");
			
		} catch (NamingException e) {
			System.out.println("NamingException : ");
			e.printStackTrace();
		}catch (IOException e) {
			System.out.println("IOException : ");
			e.printStackTrace();
		} 
	}
}
