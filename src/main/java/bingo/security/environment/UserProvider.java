/*
 * Environment provider that exposes properties of the current logged-in user as variables. Each
 * non-blank name becomes a UserVariable bound to that property, and null is returned when no user
 * is available. configure accepts any configuration, and the only state kept is the prefix.
 */
package bingo.security.environment;

import bingo.environment.IEnvironmentContainer;
import bingo.environment.IEnvironmentProvider;
import bingo.environment.IEnvironmentVariable;
import bingo.environment.config.ProviderConfig;
import bingo.security.SecurityContext;
import bingo.security.principal.IUser;

/**
 * 当前登录用户的环境变量
 * 对于WEB程序来说，通常是session级
 */
public class UserProvider implements IEnvironmentProvider {

    protected String prefix;

    @Override
    public boolean configure(IEnvironmentContainer container, ProviderConfig config) {
        return true;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public IEnvironmentVariable getVariable(String name) {
        // The name is trimmed before use, so " email " resolves the same as "email"; null or blank
        // names give null.
        if (name != null && !"".equals((name = name.trim()))) {
            IUser user;
            // A RuntimeException from getCurrentUser counts as having no current user, so lookups
            // outside a security context return null instead of failing.
            try {
                user = SecurityContext.getCurrentUser();
            } catch (RuntimeException e) {
                return null;
            }
            if (user == null) {
                return null;
            }
            return new UserVariable(user, name);
        } else {
            return null;
        }
    }

}
