/*
 * Logs a user into a server that uses servlet form login, and packages the session id and cookies
 * it gets back as a SessionCredential. authenticate makes three requests on one client, so each
 * request sends the cookies set by the one before: a GET of the base path, a POST of the username
 * and password to the base path plus AUTH_LOCATION, then the same GET again. The cookie store
 * after the last GET becomes the shared cookies. The JSESSIONID, however, comes from the
 * Set-Cookie header of the first GET. isAuthenticationRequired later compares that stored id with
 * the one in a fresh response, to tell whether the server has replaced the session.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FormBasedAuthenticator implements Authenticator {
    protected static final boolean printDebug = false;
    
	public static final String AUTH_LOCATION = "/j_security_check";
	public static final String AUTH_USERNAME = "j_username";
	public static final String AUTH_PASSWORD = "j_password";
	
	@Override
	public SessionCredential authenticate(String urlBasePath, String username, String password) throws CredentialException{
		HttpResponse gatewayResponse;
		List<Cookie> sharedCookies = null;
		String sessionId = null;
        
		try {
    		AbstractHttpClient httpclient;
    		DefaultHttpClient sclient;
    		// sclient keeps the original DefaultHttpClient while httpclient may be replaced by a
    		// wrapping client, so a cookie store can always be reached at the end.
    		httpclient = sclient =  new DefaultHttpClient();
            
    		// A malformed base path throws MalformedURLException, an IOException, so it ends up as
    		// the CredentialException below.
    		boolean wrapClient = SessionUrlApacheAccessor.shouldWrapClient( new URL(urlBasePath) );
    		if ( wrapClient ){
                httpclient = SessionUrlApacheAccessor.wrapClient(httpclient);
            }

			HttpResponse gwResponse = null;
			HttpResponse response = null;
			HttpResponse finalResponse = null;
			
			try {
	    		//
	    		// Send the user to the gateway.  This will cause the cookies to
	    		// be set on this client.
	    		HttpGet gwHttp = new HttpGet( urlBasePath );
	    		// Cookies set by this response go into the client's cookie store and are sent back
	    		// on the login POST.
	    		gwResponse = httpclient.execute(gwHttp);
	    		gatewayResponse = gwResponse;
	    		
	    		//
	    		// If present, the JSESSIONID may be contained here, if the
	    		// server does it this way.
	    		Header gatewayCookieHeader = gatewayResponse.getFirstHeader( SessionUrlApacheAccessor.RESPONSE_HEADER_COOKIE );
	    		HttpEntity entity = gatewayResponse.getEntity();
				if ( entity != null ){
					// Consuming the body releases the connection to the manager so the next
					// execute on this client can obtain it.
					EntityUtils.consume(entity);
				}
	    		
	    		//
	    		// Perform the form-based authentication manually.
	    		String location = urlBasePath + AUTH_LOCATION;
	            HttpPost httpost = new HttpPost(location);
	            
	            List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	            nvps.add(new BasicNameValuePair(AUTH_USERNAME, username));
	            nvps.add(new BasicNameValuePair(AUTH_PASSWORD, password));
	            // Both fields are URL-encoded as UTF-8, so non-ASCII characters in the username or
	            // password are sent as percent-encoded bytes.
	            UrlEncodedFormEntity encEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
	            httpost.setEntity(encEntity);

	            //
	            // Send the POST request to the gateway.  This will be the request
	            // that checks the login details.
	            response = httpclient.execute(httpost);
	            gatewayResponse = response;
	            
	            //
	            // The location header may come in here if the server
	            // does it this way.
	            Header redirectHeader = gatewayResponse.getFirstHeader( SessionUrlApacheAccessor.HEADER_LOCATION_ID );
	            Header cookieHeader = gatewayResponse.getFirstHeader( SessionUrlApacheAccessor.RESPONSE_HEADER_COOKIE );
	            
	            //
	            // The response does not necessarily have anything in it
	            // so it is not needed at the moment.
	            entity = gatewayResponse.getEntity();
				if ( entity != null ){
					EntityUtils.consume(entity);
				}
				
				//
				// After attempting the login, a second fetch to the
				// gateway is needed to retrieve the common cookies.
				finalResponse = httpclient.execute(gwHttp);
				gatewayResponse = finalResponse;
				
				//
				//  Collect the cookies for sharing with other APIs
				if( httpclient instanceof DefaultHttpClient ){
					DefaultHttpClient dclient = (DefaultHttpClient)httpclient;
					sharedCookies = dclient.getCookieStore().getCookies();
				} else {
					sharedCookies = sclient.getCookieStore().getCookies();
				}
				
				//
				// Look up the SSO session header
				Header sessionHeader = gatewayResponse.getFirstHeader( SessionUrlApacheAccessor.HEADER_SSO_SESSION_ID );
				
				//
				// read and ignore anything else to follow...
				entity = gatewayResponse.getEntity();
				if ( entity != null ){
					EntityUtils.consume(entity);
				}
				
				//
				// Take the JSESSIONID from the gateway's cookie header once the
				// login answered with a redirect or a cookie.
				if( gatewayCookieHeader != null && (redirectHeader != null || cookieHeader != null) ){
					HeaderElement ssHeader[] = gatewayCookieHeader.getElements();
	                for(int i=0;i<ssHeader.length;i++){
	                	HeaderElement e = ssHeader[i];
	                	if ( e.getName().equals(SessionUrlApacheAccessor.HEADER_SESSION_ID) ){
	                		sessionId = e.getValue();
	                	}
	                }
				}
				
				//
				// Get the headers of the final response
				Header[] headersOfInterest = gatewayResponse.getAllHeaders();
				
				//
				// read and ignore anything else to follow...
				entity = gatewayResponse.getEntity();
				if ( entity != null ){
					EntityUtils.consume(entity);
				}
			} finally {
				//
				// Clear out any resources before
				// establishing more requests
				//
				httpclient.getConnectionManager().shutdown();
			}
			
			//
			// Return the cookies if they are present.
			if ( sessionId != null && sharedCookies != null ){
				SessionCredential credential = new SessionCredential(username, password, urlBasePath);
				credential.setSessionId(sessionId);
				credential.setSharedCookies(sharedCookies);
				return credential;
			}
			return null;
        } catch (IOException e) { 
			e.printStackTrace();	
			throw new CredentialException("Could not authenticate session due to IO error: "+e.getMessage());
        }
	}

	@Override
	public boolean isAuthenticationRequired(SessionCredential credential, Object responseObject) throws CredentialException {
		if ( !(responseObject instanceof HttpResponse) ){
			return false;
		}
		HttpResponse response = (HttpResponse) responseObject;
		
		
		List<Cookie> sharedCookies = null;
		if ( credential != null ){
			sharedCookies = credential.getSharedCookies();
		}
		
		
		if ( sharedCookies != null && !sharedCookies.isEmpty() ){
			String sharedSessionId = SessionUrlApacheHelper.getCookieValue( SessionUrlApacheAccessor.HEADER_SESSION_ID, sharedCookies);
			if (sharedSessionId == null){
				return false;
			}
			
			Header[] respSessionHeaders = response.getHeaders( SessionUrlApacheAccessor.RESPONSE_HEADER_COOKIE );
			String respSessionId = SessionUrlApacheHelper.getCookieValue( SessionUrlApacheAccessor.HEADER_SESSION_ID, respSessionHeaders );
	        
			boolean sessionChanged = false;
			if ( sharedSessionId != null && respSessionId != null 
					&& !sharedSessionId.equals(respSessionId) )
			{
				sessionChanged = true;
			}
	        
	        if (sessionChanged == true)
	        {
	            return true;
	        } else {
	        	return false;
	        } 
		}
		
		return false;
	}
	
}
