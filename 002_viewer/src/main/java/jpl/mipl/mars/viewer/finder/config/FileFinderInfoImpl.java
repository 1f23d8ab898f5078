/*
 * Value holder for one finder's configuration entry. Every field is set once in the constructor,
 * stored as given with nulls included, and only read back by the getters. The name becomes the
 * registry key, and the class name is what the factory loads.
 */
package jpl.mipl.mars.viewer.finder.config;

public class FileFinderInfoImpl implements FileFinderInfo {

	protected String _name;
	protected String _className;
	protected String _description;
	protected String _hint;
	protected String _version;
	protected boolean _isLocal;
	/**
	 * May itself be null; the registry dump then prints "null" rather than the "none" of an
	 * AuthenticatorInfo without a pattern.
	 */
	protected AuthenticatorInfo _authInfo;

	public FileFinderInfoImpl(String name, String className, String description, String hint,
			String version, boolean isLocal, AuthenticatorInfo authInfo) {
		_name = name;
		_className = className;
		_description = description;
		_hint = hint;
		_version = version;
		_isLocal = isLocal;
		_authInfo = authInfo;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getClassName() {
		return _className;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public String getHint() {
		return _hint;
	}

	@Override
	public String getVersion() {
		return _version;
	}

	@Override
	public boolean isLocal() {
		return _isLocal;
	}

	@Override
	public AuthenticatorInfo getAuthenticatorInfo() {
		return _authInfo;
	}
}
