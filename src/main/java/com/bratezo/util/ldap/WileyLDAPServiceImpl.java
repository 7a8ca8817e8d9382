/*
 * Looks up one person in an LDAP directory by uid or by mail and returns the entry as a ContactDTO
 * or in its XML form. A static initializer reads ldapUrl and baseName once from ldap.properties on
 * the classpath. The constructor opens a JNDI context against that URL and prepares subtree search
 * controls with a fixed attribute list. Each lookup escapes its argument, builds an
 * (&(objectClass=*)(attr=value)) filter and runs it through getContacts, which closes the context
 * afterwards, so one instance serves one lookup.
 */
package com.bratezo.util.ldap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;

public class WileyLDAPServiceImpl implements LDAPService
{
	/**
	 * These static fields are shared by all instances and set only in the static block; when the
	 * resource is absent none is assigned, so ldapUrl and baseName stay null.
	 */
	static Properties props  = null;
	static final String LDAP_PROP = "ldap.properties";
	static String ldapUrl = null;
	static String baseName = null;
	
	static
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = loader.getResourceAsStream(LDAP_PROP);
		if (in != null) {
			props = new Properties();
			try{	
				props.load(in); 
				baseName = props.getProperty("baseName");
				ldapUrl = props.getProperty("ldapUrl");
				System.out.println("LDAP Property Loaded successfully.....");
			}
			catch (IOException ioEx) {
				// A read failure clears props so the check below throws. An exception from a
				// static initializer surfaces as ExceptionInInitializerError and leaves the class
				// unusable.
				props = null;
			}
			finally 
			{
				if(in != null){
					try {
						in.close();
					} 
					catch (Throwable e) {
					}
				}	
					
			}
			
			if(props==null){
			  throw new IllegalArgumentException("could not load ["+ LDAP_PROP+ "] as a classloader resource");
			}
							
		} 		
					  
	}
	
	private Hashtable<String,Object> ldapEnv = new Hashtable<String,Object>();
	private LdapContext ctx = null;
	private String returnedAtts[]={ "name", "uid", "mail", "departmentNumber", "jwsDepartmentName", "jwsObjectID", "msExchUserCulture", "jwsFunctionName", "objectClass"};
	private SearchControls searchCtls = null;
	private NamingEnumeration results = null;

	public WileyLDAPServiceImpl() throws NamingException, IOException {
		ctx = getInitialContext();
		// The paged-results request control is sent as non-critical (false), so a server without
		// paging support still runs the search instead of rejecting it.
		if(ctx!=null)
		{
			// Request paged results, 500 entries per page.
			ctx.setRequestControls(new Control[]{ new PagedResultsControl(500, false) });
			
			// Subtree scope searches baseName and every entry beneath it, and each match returns
			// only the listed attributes.
			searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(returnedAtts);
		    
			//Specify the search scope
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			System.out.println("LDAP Context created successfully.....");
		}
		
	}
	
	/**
	 * @return
	 * @throws NamingException
	 */
	private LdapContext getInitialContext() throws NamingException
	{
        // Simple authentication is requested with no principal or credentials set, and the
        // java.naming.ldap.version property forces protocol version 2.
        ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        ldapEnv.put(Context.PROVIDER_URL, ldapUrl);
        ldapEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
        ldapEnv.put("java.naming.ldap.version", "2");
        
		// The context connects at once, so an unreachable server surfaces here as a
		// NamingException thrown from the constructor.
		return new InitialLdapContext(ldapEnv,null);
	}
	
	/**
	 * Escapes the characters that have a special meaning in an LDAP search filter value.
	 */
	private static String escapeFilterValue(String value)
	{
		if(value == null)
		{
			return null;
		}
		// Each backslash, asterisk, parenthesis and NUL becomes a backslash plus its two-digit hex
		// code, so the value matches literally instead of acting as a wildcard or closing the
		// filter; for example a*b becomes a\2ab.
		StringBuilder escaped = new StringBuilder();
		for(char c : value.toCharArray())
		{
			switch(c)
			{
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	@Override
	public ContactDTO getContactDetailsBySSOUID(String ssoUserId) throws NamingException 
	{
		// Because objectClass=* matches every entry, only the uid term narrows the search. With a
		// null id, string concatenation writes the text null into the filter.
		String searchFilter = "(&(objectClass=*)(uid="
				+escapeFilterValue(ssoUserId)+"))";
		System.out.println("getContactDetailsBySSOUID() Search Filed : "+ searchFilter);
		return getContacts(searchFilter);
	}
	
	@Override
	public ContactDTO getContactDetailsByMailId(String mailId)
			throws NamingException 
	{
		String searchFilter = "(&(objectClass=*)(mail="+escapeFilterValue(mailId)+"))";
		
		System.out.println("getContactDetailsByMailId() Search Filed : "+ searchFilter);
		
		return getContacts(searchFilter);
	}

	/**
	 * @param searchFilter
	 * @return
	 * @throws NamingException
	 */
	private ContactDTO getContacts(String searchFilter) throws NamingException
	{
		ContactDTO contactDTO =null;
		try
		{
			// The search starts at baseName and uses the scope and attribute list set in the
			// constructor.
			results = ctx.search(baseName, searchFilter, searchCtls);
			
			// Each match overwrites contactDTO, so several matches return the last entry. With no
			// match the method returns null. A missing attribute leaves its field empty.
			while((results != null) && (results.hasMore()))
			{
				contactDTO = new ContactDTO();
			    SearchResult entry = (SearchResult)results.next();
				Attributes attributes = entry.getAttributes();
				Attribute attr = attributes.get("name");
				  // attr.get() returns only the first value of a multi-valued attribute, and the
				  // cast expects that value to be a String.
				  String  attrValue = attr == null ? "" : (String) attr.get();
				  
				  contactDTO.setName(attrValue);  
				  
				  attr = attributes.get("jwsObjectID");
				  attrValue = attr == null ? "" : (String) attr.get();
  				contactDTO.setJwsObjId(attrValue);
  				
				  attr = attributes.get("uid");
				  attrValue = attr == null ? "" : (String) attr.get();
				  contactDTO.setUid(attrValue);
				  
				  attr = attributes.get("mail");
				  attrValue = attr == null ? "" : (String) attr.get();
				  contactDTO.setMail(attrValue);
				
				  
				  
			}
			
		}catch(NamingException nameEx)
		{
			throw nameEx;
		}
		finally
		{
			// The result enumeration and the context are closed after every search, whether it
			// succeeded or not, so this instance's context cannot serve a second lookup.
			if(results!=null)
			{
				try {
					results.close();
				} catch (NamingException nameEx) {
					throw nameEx;	
				}
			}
			if(ctx!=null)
			{
				try {
					ctx.close();
				} catch (NamingException nameEx) {
					throw nameEx;
				}
			}
			System.out.println("LDAP Context and resultset closed successfully.....");
		}
		return contactDTO;
	}

	@Override
	public String getContactDetailsAsXMLStringBySSOUID(String ssoUserId) 
	{
		String searchFilter = "(&(objectClass=*)(uid="
				+escapeFilterValue(ssoUserId)+"))";
		
		ContactDTO contact = null;
		String result = null;
		try{
			contact = getContacts(searchFilter);
			// When getContacts finds no match it returns null, and an empty ContactDTO is rendered
			// instead, with is_present false and an empty stack.
			result = (contact != null ? contact : new ContactDTO()).toXML(false,"");
		}
		catch(NamingException nameEx){
			// A failed search still returns XML, with empty fields, is_present true and, in the
			// CDATA stack, the exception text followed by one stack frame per line from
			// LDAPUtil.getCustomStackTrace.
			contact = new ContactDTO();
			result = contact.toXML(true, LDAPUtil.getCustomStackTrace(nameEx));
		}
		
		return result;
	}

	@Override
	public String getContactDetailsAsXMLStringByMailId(String mailId) 
	{
		String searchFilter = "(&(objectClass=*)(mail="+escapeFilterValue(mailId)+"))";
		
		ContactDTO contact = null;
		String result = null;
		try{
			contact = getContacts(searchFilter);
			// This follows the same flow as the uid variant, with mail as the filter attribute.
			result = (contact != null ? contact : new ContactDTO()).toXML(false,"");
		}
		catch(NamingException nameEx){
			contact = new ContactDTO();
			result = contact.toXML(true, LDAPUtil.getCustomStackTrace(nameEx));
		}
		
		return result;
	}
}
