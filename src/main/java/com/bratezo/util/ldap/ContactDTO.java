/*
 * Holds four directory attributes of one person as strings and renders them as a one-line text
 * summary or as an XML fragment that also carries an error flag and stack text. The fields start
 * empty, so an object with nothing set prints empty values rather than the word null. Setters
 * store what they get unchanged, and toXML escapes field values only at output time, while
 * toString writes them raw.
 */
package com.bratezo.util.ldap;

public class ContactDTO
{
	/**
	 * The fields are package-private, so classes in this package can read and write them directly
	 * as well as through the accessors.
	 */
	String uid = "";
	String mail = "";
	String jwsObjId = "";
	String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
		
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public ContactDTO()
	{
		
	}
	
	public String getJwsObjId() {
		return jwsObjId;
	}

	public void setJwsObjId(String jwsObjId) {
		this.jwsObjId = jwsObjId;
	}

	public String toString()
	{
		// Values are appended raw, so a null passed to a setter shows as null. For example, uid u1
		// and name Ann with the other fields empty give Person=[ User Id = u1 User Name = Ann,Jws
		// object Id = , mail =  ].
		StringBuffer contactDTOStr = new StringBuffer("Person=[");
	
		contactDTOStr.append(" User Id = " + uid);
		
		contactDTOStr.append(" User Name = " + name);
		
		contactDTOStr.append(",Jws object Id = " + jwsObjId);
		
		contactDTOStr.append(", mail = " + mail);
		
		contactDTOStr.append(" ]");
		
		return contactDTOStr.toString();
	}
	
	/**
	 * Builds one XML document with no line breaks, only a tab before each child element. The field
	 * values have &, < and > escaped. The stack text sits in a CDATA section, so its line breaks
	 * and angle brackets keep their form.
	 */
	public String toXML(boolean errorStatus, String stack)
	{
		StringBuffer contactDTOStr = new StringBuffer("<ContactDTO>");
	
		contactDTOStr.append("\t <uid>").append(escapeXML(uid)).append("</uid>");
		contactDTOStr.append("\t <jwsObjId>").append(escapeXML(jwsObjId)).append("</jwsObjId>");
		contactDTOStr.append("\t <name>").append(escapeXML(name)).append("</name>");
		contactDTOStr.append("\t <mail>").append(escapeXML(mail)).append("</mail>");
		// append(boolean) writes errorStatus as true or false, and the error element then wraps
		// the stack element, so both appear even when no error occurred.
		contactDTOStr.append("\t <error is_present=\"").append(errorStatus).append("\">");
		// The stack is not escaped, so it must not contain ]]>, which would end the CDATA section;
		// a null stack appends the text null.
		contactDTOStr.append("\t <stack><![CDATA[").append(stack).append("]]></stack>");
		contactDTOStr.append("</error>");
		
		contactDTOStr.append("</ContactDTO>");
		
		return contactDTOStr.toString();
	}	
	
	/**
	 * Escapes the characters that would end or break an element's text.
	 */
	private static String escapeXML(String value)
	{
		// The & is replaced first so the & in the new &lt; and &gt; is not escaped again, for
		// example A&B<C> becomes A&amp;B&lt;C&gt;; String.valueOf turns null into the text null.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	
	public void set() {
	}

	
	public static void main(String[] args)
	{
		// A fresh object keeps its empty fields, so the printed XML has four empty elements plus
		// is_present true and the multi-line sample stack inside CDATA.
		ContactDTO ct = new ContactDTO();
		
		String stack = "Feb 26, 2012 5:01:32 PM com.sun.enterprise.v3.server.CommonClassLoaderServiceImpl findDerbyClient\n" +
				"INFO: Cannot find javadb client jar file, derby jdbc driver will not be available by default.\n" +
				"org.omg.CORBA.COMM_FAILURE: FINE: IOP00410008: Connection abort vmcid: OMG minor code: 8 completed: Maybe\n" +
				"at sun.reflect.NativeConstructorAccessorImpl.newInstance0(Native Method)\n" +
				"at sun.reflect.NativeConstructorAccessorImpl.newInstance(NativeConstructorAccessorImpl.java:39)\n" +
				"at sun.reflect.DelegatingConstructorAccessorImpl.newInstance(DelegatingConstructorAccessorImpl.java:27)\n" +
				"at java.lang.reflect.Constructor.newInstance(Constructor.java:513)\n" +
				"at com.sun.corba.ee.spi.orbutil.logex.corba.CorbaExtension.makeException(CorbaExtension.java:248)\n" +
				"at com.sun.corba.ee.spi.orbutil.logex.corba.CorbaExtension.makeException(CorbaExtension.java:95)\n" +
				"at com.sun.corba.ee.spi.orbutil.logex.WrapperGenerator.handleFullLogging(WrapperGenerator.java:387)\n" +
				"at com.sun.corba.ee.spi.orbutil.logex.WrapperGenerator.access$400(WrapperGenerator.java:107)\n" +
				"at com.sun.corba.ee.spi.orbutil.logex.WrapperGenerator$2.invoke(WrapperGenerator.java:511)\n" +
				"at com.sun.corba.ee.spi.orbutil.proxy.CompositeInvocationHandlerImpl.invoke(CompositeInvocationHandlerImpl.java:99)\n" +
				"at $Proxy24.connectionAbort(Unknown Source) ";
		System.out.println("XML - " + ct.toXML(true,stack));
	}
}
