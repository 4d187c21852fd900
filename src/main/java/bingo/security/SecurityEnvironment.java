package bingo.security;

import bingo.common.core.reflection.Property;
import bingo.common.core.reflection.Type;
import bingo.environment.IEnvironmentContainer;
import bingo.environment.IEnvironmentProvider;
import bingo.environment.IEnvironmentVariable;
import bingo.environment.config.ProviderConfig;
import bingo.security.principal.IUser;

public class SecurityEnvironment implements IEnvironmentProvider {
	private String prefix;

	/**
	 * Needs no configuration and always reports success.
	 */
	public boolean configure(IEnvironmentContainer container, ProviderConfig config) {
		return true;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Returns null when no user is signed in. A bean property of the user class takes priority.
	 * Otherwise the name is matched against the keys of user.getProperties(), ignoring case and
	 * underscores. For example, "LOGIN_ID" matches key "loginid".
	 */
	public IEnvironmentVariable getVariable(String name) {
		IUser user = getCurrentUser();
		if (user == null) {
			return null;
		}

		Property property = Type.get(user.getClass()).findProperty(name);
		if (property == null) {
			for (String key : user.getProperties().keySet()) {
				if (modifyName(name).equalsIgnoreCase(modifyName(key))) {
					return new UserDetailPropertyVariable(name, key);
				}
			}
			return null;
		}
		return new UserPropertyVariable(name, property);
	}

	/**
	 * Passes null through unchanged and strips underscores only; case is left for
	 * equalsIgnoreCase.
	 */
	private String modifyName(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("_", "");
	}

	/**
	 * Any RuntimeException from SecurityContext, such as one thrown when there is no request, is
	 * treated as "no user".
	 */
	private IUser getCurrentUser() {
		try {
			IUser user = SecurityContext.getCurrentUser();
			return user;
		} catch (RuntimeException e) {
		}
		return null;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	private class UserDetailPropertyVariable implements IEnvironmentVariable {
		private IEnvironmentVariable.Scope scope;
		private String name;
		private String propertyName;

		public UserDetailPropertyVariable(String name, String propertyName) {
			this.name = name;
			this.propertyName = propertyName;
		}

		/**
		 * Resolves against whoever is current at evaluation time, not the user seen when the
		 * variable was created.
		 */
		public Object evaluate() {
			return SecurityContext.getCurrentUser().getProperty(propertyName);
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public IEnvironmentVariable.Scope getScope() {
			return this.scope;
		}

		@Override
		public void setName(String name) {
			this.name = name;

		}

		@Override
		public void setScope(IEnvironmentVariable.Scope scope) {
			this.scope = scope;

		}

	}

	private class UserPropertyVariable implements IEnvironmentVariable {
		private IEnvironmentVariable.Scope scope;
		private String name;
		private Property property;

		public UserPropertyVariable(String name, Property property) {
			this.name = name;
			this.property = property;
		}

		/**
		 * Reads the property from the current user at each evaluation.
		 */
		public Object evaluate() {
			return this.property.getValue(SecurityContext.getCurrentUser());
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public IEnvironmentVariable.Scope getScope() {
			return this.scope;
		}

		@Override
		public void setName(String name) {
			this.name = name;

		}

		@Override
		public void setScope(IEnvironmentVariable.Scope scope) {
			this.scope = scope;

		}

	}
}
