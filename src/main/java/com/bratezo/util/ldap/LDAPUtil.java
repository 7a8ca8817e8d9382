package com.bratezo.util.ldap;

public class LDAPUtil 
{

	/**
	 * Produces the text placed in the CDATA stack element. It is the "LDAP Exception:-" prefix,
	 * the throwable's toString, then one frame per line using the platform line separator. Only
	 * the throwable's own frames are listed, not those of its causes.
	 */
	public static String getCustomStackTrace( Throwable aThrowable ) 
	{
	    //add the class name and any message passed to constructor
	    final StringBuilder result = new StringBuilder( "LDAP Exception:-" );
	    result.append(aThrowable.toString());
    	final String NEW_LINE = System.getProperty("line.separator");
	    result.append( NEW_LINE );

	    //add each element of the stack trace
	    for (StackTraceElement element : aThrowable.getStackTrace() ){
	      result.append( element );
	      result.append( NEW_LINE );
	    }
	    
	    return result.toString();
	  }
}
