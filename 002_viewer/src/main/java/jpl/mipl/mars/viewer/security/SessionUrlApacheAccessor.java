/*
 * Fetches URLs with the Apache HTTP client, attaching the session id and cookies from a
 * SessionCredential, and returns each response wrapped in a SessionUrlResult. After each fetch,
 * open asks its FormBasedAuthenticator whether the server replaced the session. If so, it gets a
 * new credential and repeats the fetch exactly once. Class loading reads system properties and may
 * replace the JVM-wide default SSLContext with one that accepts any certificate. wrapClient does
 * the same for a single client when shouldWrapClient says so. getSSLContext supplies the
 * protocol-specific context to both paths.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jpl.mipl.mars.viewer.image.RenderedOpLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SessionUrlApacheAccessor implements SessionUrlAccessor {
	public static final String default_charset = "UTF-8";
	
	public static final String RESPONSE_HEADER_COOKIE = "Set-Cookie";
	public static final String REQUEST_HEADER_COOKIE  = "Cookie";
	public static final String AUTH_LOCATION = "/j_security_check";
	public static final String AUTH_USERNAME = "j_username";
	public static final String AUTH_PASSWORD = "j_password";
	/**
	 * Cookie name looked up both in Set-Cookie header elements and in stored cookie lists.
	 */
	public static final String HEADER_SESSION_ID = "JSESSIONID";
	public static final String HEADER_SSO_SESSION_ID = "JSESSIONIDSSO";
	public static final String HEADER_LOCATION_ID = "Location";
	public static final String COOKIE_SEPARATOR = ":";
	public static final String PROTOCOL_HTTPS = "https";
	
	/**
	 * If this is true, then this object will automatically try to create a security 
	 * context that is trusting of all certificates that are attempted.  This is done
	 * if either the {@link #WRAP_HTTP_CLIENT} or the {@link #WRAP_HTTPS_CLIENT} values
	 * are true.  If the value is false, then the {@link #DEFAULT_WRAP_HTTPS_CLIENT}  alone 
	 * will be used to determine whether a trusting security context should be created.
	 * @see #DEFAULT_WRAP_HTTPS_CLIENT
	 * @see #WRAP_HTTPS_CLIENT
	 * @see #WRAP_HTTP_CLIENT
	 */
	public static final boolean DEFAULT_WRAP_HTTP_CLIENT = false;
	
	/**
	 * If this is true, then this object will automatically try to create a security 
	 * context that is trusting of all certificates that are attempted only if 
	 * the protocol of the request itself is https.
	 * @see #WRAP_HTTPS_CLIENT
	 * @see #WRAP_HTTP_CLIENT
	 */
	public static final boolean DEFAULT_WRAP_HTTPS_CLIENT = false;
	
	public static final boolean USE_FULL_SESSION_ID 		= false;
	
	/**
	 * When true, every request's client is wrapped whatever its protocol, and the static block
	 * also replaces the default SSLContext; set from "miv.https.check.disabled".
	 */
	protected static boolean WRAP_HTTP_CLIENT 	= DEFAULT_WRAP_HTTP_CLIENT;
	/**
	 * Only consulted together with an https URL in shouldWrapClient; no system property sets it
	 * here.
	 */
	protected static boolean WRAP_HTTPS_CLIENT  = DEFAULT_WRAP_HTTPS_CLIENT;
	protected static boolean printDebug = false;
	protected static boolean dumpStream = false;
	
	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so any other value turns the
	 * flag off. The last two lookups pass "false" as a default, so their null checks always pass
	 * and an absent property means false.
	 */
	protected static void checkSystemProperties(){
	   	String tempString;
	   	WRAP_HTTP_CLIENT = DEFAULT_WRAP_HTTP_CLIENT;
    	if ( (tempString = System.getProperty("miv.https.check.disabled")) != null ){
    		WRAP_HTTP_CLIENT = Boolean.parseBoolean( tempString );
    	}
    	if ( (tempString = System.getProperty("miv.sessionurl.debug.enabled","false")) != null ){
    		printDebug = Boolean.parseBoolean( tempString );
    	}
    	if ( (tempString = System.getProperty("miv.sessionurl.dumpstream.enabled","false")) != null ){
    		dumpStream = Boolean.parseBoolean( tempString );
    	}
	}
	
	/**
	 * Only WRAP_HTTP_CLIENT changes the process-wide context; WRAP_HTTPS_CLIENT affects per-client
	 * wrapping alone.
	 */
	protected static void setupEnvironment(){
		if( WRAP_HTTP_CLIENT == true ){
	    	setHighTrustMode();
		}
	}
	
	
	/** 
	 * Updates default SSL Context handler to accept all client certificates. 
	 */
	protected static void setHighTrustMode(){
	    // Create a trust manager that does not validate certificate chains
	    TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
	            public X509Certificate[] getAcceptedIssuers() {
	                return null;
	            }
	            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException { }
				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException { }
	    } };
	    
	    //
	    // Try to establish the strictest version and then work backwards if it doesn't work.
	    SSLContext sc = getSSLContext();
	    // With no usable protocol name the default context is left as it was and trustingVerifier
	    // stays null.
	    if ( sc == null ){
	    	System.err.println("Unable to create an SSL context");
	    	return;
	    }
	    
	    
	    //
	    //  Install the trust manager
	    try {
            // Null key managers and SecureRandom make init use the platform defaults; setDefault
            // changes the context for every later SSLContext.getDefault caller in the JVM, not
            // only this class.
            sc.init(null, trustAllCerts, null);
            SSLContext.setDefault(sc);
		} catch (KeyManagementException e) {
			System.err.println("Error occurred while overriding SSL trust manager: "+e.getMessage());
			// Returning here skips the verifier assignment below, so trustingVerifier stays null
			// after a failed init.
			return;
		}
	    
	    
	    
	    // Create all-trusting host name verifier
	    trustingVerifier = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
            	return true;
            }
        };
	    
	    
	}
	/**
	 * Static initializers run in text order, so this null assignment runs before the static block
	 * and setHighTrustMode can overwrite it; placed below the block, it would wipe the verifier.
	 */
	static protected HostnameVerifier trustingVerifier = null;

	/**
	 * getSSLContext tries these in order and keeps the first name SSLContext.getInstance accepts.
	 * The array must be initialized above the static block, which may read it during class
	 * loading.
	 */
	static protected String[] sslContextVersOrdered = { "TLSv1.2", "TLSv1", "TLS" };
	
	static {
		// Properties are read first so setupEnvironment sees their values.
		checkSystemProperties();
		setupEnvironment();
    }
	
	/**
	 * Determine if the underlying client should be wrapped in a trusting security context.
	 * @param url the URL to be accessed
	 * @return true if the trusting security context is to be installed, otherwise false.
	 */
	protected static boolean shouldWrapClient(URL url){
		return ( ( WRAP_HTTP_CLIENT ) || 
    			 ( url.getProtocol().equalsIgnoreCase(PROTOCOL_HTTPS) 
    					 && WRAP_HTTPS_CLIENT ) );
	}
	
	/**
	 * Asked after every fetch whether the session was replaced.
	 */
	Authenticator authenticator;

	public SessionUrlApacheAccessor(){
		authenticator = new FormBasedAuthenticator();
	}
	
	@Override
	public Authenticator getAuthenticator() {
		return authenticator;
	}
	
	/**
	 * Access a Session URL resource.
	 * This counts on the session credential containing the session and cookie
	 * information instead of re-doing authentication for each call. The object
	 * is fetched using GET.
	 * @param urlOfResource is the URL to access
	 * @param sessionCred is the session credential that includes information such as JSESSIONID and cookie(s)
	 * @param charset the charset used to encode the session id
	 * @param reauthenticate attempt to reauthenticate if using the {@link Authenticator} 
	 * the specified credential returns true when checking if authentication is required.
	 * @return the result of the request
	 * @throws IOException
	 */
	@Override
	public SessionUrlResult open(String urlOfResource, SessionCredential sessionCred, String charset, boolean reauthenticate) throws IOException  {
		SessionUrlResult sessionUrlResult = null;
		HttpResponse response;
		URL url = new URL(urlOfResource);
		// A socket timeout of zero means reads wait with no limit.
		int conTimeout = 0;  //milliseconds
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParams, conTimeout);
		
		AbstractHttpClient httpclient = new DefaultHttpClient(httpParams);
		boolean wrapClient = shouldWrapClient(url);
		if ( wrapClient ){
			// Cookies are added below, after wrapping, so they land in the store of the client
			// that actually executes.
			httpclient = wrapClient(httpclient);
		}
		
        HttpGet httpget = new HttpGet( urlOfResource );
        if ( printDebug ){
		 	 System.out.println("SessionUrlApacheAccessor::open: Opening URL "+httpget.getURI()+"");
        }
        
        
        List <Cookie> storedCookies = null;
        if ( sessionCred != null ){
           String sessionId = sessionCred.getSessionId();
           storedCookies = sessionCred.getSharedCookies();
         
        	if ( sessionId != null ){
            	// The id is URL-encoded in the caller's charset, so "a b" becomes "a+b". An
            	// unknown charset name throws UnsupportedEncodingException out of open.
            	String sessionIdStr = URLEncoder.encode(sessionId, charset);
            	// setHeader replaces any Cookie header already on this request, and the stored
            	// cookies travel through the cookie store instead.
            	httpget.setHeader(REQUEST_HEADER_COOKIE, SessionUrlApacheAccessor.HEADER_SESSION_ID+"="+sessionIdStr);
        	}
        	
            
        	if( storedCookies != null ){
        		CookieStore cookieStore = httpclient.getCookieStore();
        		for( Cookie tempCookie : storedCookies ){
        			// The client's cookie matching by domain and path decides which of these are
        			// actually sent.
        			cookieStore.addCookie(tempCookie);
        		}
        	}
        }
        
        //
        //  Fetch the resource
        response = httpclient.execute(httpget);
        
        try {
        	// The recursive call passes false for reauthenticate, so a request reauthenticates at
        	// most once.
        	if ( authenticator.isAuthenticationRequired(sessionCred, response) && reauthenticate == true){
        		System.out.println("Session timed-out.  Attempting reauthentication...");
        		/* reauth*/
    			if ( CredentialGetter.reauthFromFileFinder() ){
    				// The credential is read again from the manager after the reauthentication
    				// step reports success.
    				sessionCred =  CredentialManager.getManager().getCredential();
    				/* try again */
    				System.out.println("Attemping to access resource again with new session.");
    				// Closes this client's connections and drops the first response; the retry
    				// builds its own client.
    				httpclient.getConnectionManager().shutdown();
    				sessionUrlResult = open(urlOfResource, sessionCred, charset, false );
    			} else if ( sessionUrlResult == null ){
    				/* couldn't reauth */
    				System.err.println("Could not reauthenticate.");
    				httpclient.getConnectionManager().shutdown();
    				// -1000 is the result code for a failed reauthentication, which callers see
    				// before touching the stream.
    				sessionUrlResult = new SessionUrlResult(-1000);
    			}
        	}
        } catch (CredentialException e) {
			System.err.println("Error occurred while reauthenticating file finder.");
			e.printStackTrace();
        }
        
        //
        //  If no reauthorization occurred to give a reply then send the response with a
        //  convention of a negative response code as the first int-string pair in the result.
        //  This is so code calling this API can check the response code before attempting
        //  to use the contents stream (which may be empty) in case the request was not
        //  successful).
        if ( sessionUrlResult == null ){
        	// The stored cookies go into the result together with the response.
        	sessionUrlResult = SessionUrlApacheHelper.createResult(response, storedCookies);
        }
        if ( printDebug == true && sessionUrlResult.getResultCode() != SessionUrlResult.RESULT_SUCCESS ){
        	System.err.println("DEBUG:: Session Url could not retrieve '"+urlOfResource+"' cuz of code "+sessionUrlResult.getResultCodeStr());
        }
        // Dumps only successful fetches of URLs ending in "IMG".
        if ( dumpStream == true && urlOfResource.endsWith("IMG") && sessionUrlResult.isSuccessful() ){
        	RenderedOpLoader.dumpStream( sessionUrlResult.getStream(), urlOfResource, 100 );
        }
        return sessionUrlResult;
	}
	
	@Override
	public SessionUrlResult open(String urlOfResource, SessionCredential sessionCred, String charset) throws IOException  {
		// The three-argument form always allows one reauthentication.
		return open(urlOfResource,sessionCred,charset,true);
	}
	
	/**
	 * Registers, in the base client's own scheme registry, an https scheme on port 443 whose
	 * socket factory accepts any certificate chain and any host name. It then returns a new
	 * DefaultHttpClient sharing the base's connection manager and params, but not its cookie
	 * store. Plain http is left unchanged. If no context can be made or any step throws, the base
	 * client is returned as it is.
	 */
	public static AbstractHttpClient wrapClient(AbstractHttpClient base) {
		try {
			// Now we create a new TrustManager which accepts anything:
			
			X509TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] xcs,
						String string) throws java.security.cert.CertificateException {
				}

				public void checkServerTrusted(X509Certificate[] xcs,
						String string) throws java.security.cert.CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};
			
			X509HostnameVerifier hv = new X509HostnameVerifier(){

				@Override
				public void verify(String host, SSLSocket ssl)
						throws IOException {
					// Do Nothing, since all is trusted
				}

				@Override
				public void verify(String host, X509Certificate cert)
						throws SSLException {
					// Do Nothing, since all is trusted
				}

				@Override
				public void verify(String host, String[] cns, String[] subjectAlts)
						throws SSLException {
					// Do Nothing, since all is trusted
				}

				@Override
				public boolean verify(String host, SSLSession session) {
					return true;
				}
				
			};
			
			//
			// Use the latest SSL version that is known to work
		    SSLContext ctx = getSSLContext();
		    if ( ctx == null ){
		    	System.err.println("Unable to create an SSL context for wrapping the http client");
		    	return base;
		    }

			ctx.init(null, new TrustManager[] { tm }, null);
			SSLSocketFactory ssf = new SSLSocketFactory(ctx);
			ssf.setHostnameVerifier(hv);
			ClientConnectionManager ccm = base.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			// This replaces any existing "https" scheme, so the base client also uses the new
			// factory; 443 applies to URLs that give no port.
			sr.register(new Scheme(PROTOCOL_HTTPS, ssf, 443));
			return new DefaultHttpClient(ccm, base.getParams());
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return base;
		}
	}
	
	/**
	 * Returns an uninitialized context, so callers must call init on it; null if no name works.
	 * The "miv.ssl.context.protocol" property is tried first. For example, a name the runtime
	 * rejects falls through to "TLSv1.2", then "TLSv1", then "TLS".
	 */
	protected static SSLContext getSSLContext(){
	    SSLContext sc = null;
	    
	    // If the context version is given then use that
	    String contextVer = System.getProperty("miv.ssl.context.protocol");
	    if ( contextVer != null && !contextVer.isEmpty() ){
	    	try {;
	    	    sc = SSLContext.getInstance( contextVer );
	    	} catch (Exception e){
	    		sc = null;
	    	}
	    }
	    
	    // Otherwise fall back to the first known version that is available
	    for(int i=0;i<sslContextVersOrdered.length;i++){
	    	if ( sc != null ) {
	    		break;
	    	}
	    	String sslContextVer = sslContextVersOrdered[i];
	 	   	try {;
			    sc = SSLContext.getInstance( sslContextVer );
			} catch (Exception ex0) { sc = null; } 
	    }
	    return sc;
	}

	/**
	 * Prints each cookie's name, value, domain and path to standard output, with values in full.
	 */
	protected static void dumpCookies(List<Cookie> cookies){
		System.out.println("Cookie Dump: ");
		Cookie tempCookie;
		String msg;
		for(int i=0;i<cookies.size();i++){
			tempCookie = cookies.get(i);
			msg = "Cookie "+i+": {";
			msg += "name="+tempCookie.getName()+"; ";
			msg += "value="+tempCookie.getValue()+"; ";
			msg += "domain="+tempCookie.getDomain()+"; ";
			msg += "path="+tempCookie.getPath()+"; ";
			System.out.println(" > "+msg);
		}
		System.out.println("\n");
		System.out.println("\n");
	}
}
