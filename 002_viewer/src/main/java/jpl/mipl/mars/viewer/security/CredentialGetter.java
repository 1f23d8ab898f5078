/*
 * Supplies session credentials for URLs behind a login gateway, keyed by the URL's protocol and
 * authority. create reuses the credential the CredentialManager keeps when it is set for the same
 * base. Otherwise it asks for a user name and password in a modal dialog, logs in with
 * FormBasedAuthenticator and keeps the result. reauthFromFileFinder repeats the kept login without
 * asking.
 */
package jpl.mipl.mars.viewer.security;

import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Gets the credential for a URL behind the login gateway: the one kept by the
 * {@link CredentialManager}, or a new login with the user name and password
 * the user types in.
 */
public class CredentialGetter {

	/**
	 * @param url a URL served behind the login gateway
	 * @return the credential for the login base of the URL
	 * @throws CredentialException when the user gives no login or the login fails
	 */
	public static SessionCredential create(String url) throws CredentialException {
		String base = getLoginBase(url);
		CredentialManager manager = CredentialManager.getManager();
		SessionCredential cred = manager.getCredential();
		// A kept credential for another base is not used, and the new login replaces it in the
		// manager.
		if (cred != null && cred.isSet() && base.equals(cred.getUrlBasePath())) {
			return cred;
		}

		JTextField userField = new JTextField(16);
		JPasswordField passwordField = new JPasswordField(16);
		JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
		panel.add(new JLabel("User name:"));
		panel.add(userField);
		panel.add(new JLabel("Password:"));
		panel.add(passwordField);
		int answer;
		try {
			answer = JOptionPane.showConfirmDialog(null, panel, "Login to " + base,
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		} catch (HeadlessException e) {
			// With no display, no dialog can be shown, so the call fails rather than waiting for
			// input.
			throw new CredentialException("No display to ask for the login to " + base);
		}
		// Both Cancel and closing the dialog end here.
		if (answer != JOptionPane.OK_OPTION) {
			throw new CredentialException("Login to " + base + " was cancelled");
		}

		cred = new FormBasedAuthenticator().authenticate(base, userField.getText(),
				new String(passwordField.getPassword()));
		if (cred == null) {
			throw new CredentialException("Login to " + base + " failed");
		}
		manager.setCredential(cred);
		return cred;
	}

	/**
	 * Logs in again with the user, password and login base of the kept
	 * credential and keeps the new one.
	 * @return false when there is no kept credential or the login fails
	 */
	public static boolean reauthFromFileFinder() throws CredentialException {
		CredentialManager manager = CredentialManager.getManager();
		SessionCredential cred = manager.getCredential();
		if (cred == null) {
			return false;
		}
		// Logs in again to the kept base, whatever URL is being read.
		SessionCredential newCred = new FormBasedAuthenticator().authenticate(cred.getUrlBasePath(),
				cred.getUsername(), cred.getPassword());
		if (newCred == null) {
			return false;
		}
		manager.setCredential(newCred);
		return true;
	}

	/**
	 * @return the login base of a URL: its protocol, host and port
	 */
	protected static String getLoginBase(String url) throws CredentialException {
		try {
			URL u = new URL(url);
			return u.getProtocol() + "://" + u.getAuthority();
		} catch (MalformedURLException e) {
			throw new CredentialException("Not a URL: " + url);
		}
	}
}
