package bingo.security;

import bingo.common.core.utils.StringUtils;
import bingo.security.authentication.ISecurityAuthenticator;
import bingo.security.authorization.ISecurityAuthorizer;
import bingo.security.exceptions.UserNotFoundException;
import bingo.security.principal.IUser;
import bingo.security.store.IAuthStore;
import bingo.security.store.IUserStore;
import bingo.security.utils.Util;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全服务封装类； <br/>
 * 该类是本包对外访问的入口；<br/>
 * 通过该类，可以:<br/>
 * 1)判断是否是登录用户：<br/>
 * <blockquote><pre>
 *   authenticate(HttpServletRequest request)
 * </pre></blockquote>
 *2)判断用户user是否具有执行"操作"(op)的权限<br/>
 * <blockquote><pre>
 * hasPermission(IUser user, String op)
 * </pre> </blockquote>
 * 3)判断用户user的请求(request)是否具有访问权限<br/>
 * <blockquote><pre>
 *   hasPermissionOfRequest(IUser user, HttpServletRequest request)
 * </pre></blockquote>
 * <p>
 * 4)获取用户user的数据权限规则字符串<br/>
 * <blockquote><pre>
 * getPermissionRule(IUser user, String op)
 * </pre></blockquote>
 *5)注销当前用户
 * <blockquote><pre>
 *   signOut(HttpServletRequest request)
 * </pre></blockquote>
 * <p/>
 */
public class SecurityProvider implements ISecurityProvider {
	private static final Logger log = LoggerFactory.getLogger(SecurityProvider.class);
	/**
	 * Request attribute holding a login id; authenticate signs that id in with no password check.
	 */
	public static final String TRUSTED_LOGIN_ID = SecurityProvider.class.getName() + "$loginId";
	private static final String SESSION_CACHE = SecurityProvider.class.getName() + "$cache";
	private static final String SIGNIN_USER = SecurityProvider.class.getName() + "$user";

	protected IAuthStore authStore;
	protected ISecurityAuthenticator authenticator;
	protected ISecurityAuthorizer authorizer;
	protected IUserStore userStore;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#validateUser(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean validateUser(String loginId, String password) {
		return getAuthenticator().validateUser(loginId, password);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#encryptPassword(java.lang.String)
	 */
	@Override
	public String encryptPassword(String password) {
		return getAuthenticator().encryptPassword(password);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#authenticate(javax.servlet.http.
	 * HttpServletRequest)
	 */
	@Override
	public boolean authenticate(HttpServletRequest request) {
		// Checks the session first. Only when it holds no user is a non-blank trusted login id
		// from the request signed in. That sign-in may throw UserNotFoundException.
		IUser user = getSignedInUserFromSession(request);
		if (user == null) {
			String loginId = getTrustedLoginIdFromRequest(request);
			if (loginId != null && !"".equals(loginId.trim())) {
				user = signIn(request, loginId);
			}
		}

		return user != null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#authorize(javax.servlet.http.
	 * HttpServletRequest)
	 */
	@Override
	public boolean authorize(HttpServletRequest request) {
		return hasPermissionOfRequest(request);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#hasPermission(java.lang.String)
	 */
	@Override
	public boolean hasPermission(String operation) {
		// Passes the session user, which may be null, to the two-argument overload.
		return hasPermission(getCurrentUser(SecurityContext.getRequest()), operation);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#hasPermission(bingo.security.principal.
	 * IUser, java.lang.String)
	 */
	@Override
	public boolean hasPermission(IUser user, String operation) {
		// Keys are prefixed by kind so operation, URL and rule entries share one session map
		// without colliding.
		String key = "OperationPermission:" + operation;

		// Only the session's own user is cached; for any other user the authorizer is asked every
		// time.
		if (!isCurrentUser(user)) {
			return getAuthorizer().isUserHasPermission(user, operation);
		}
		HttpServletRequest request = SecurityContext.getRequest();
		ConcurrentHashMap<String, Object> cache = getSessionCache(request);
		Object obj = cache.get(key);
		// A null result is not cached, so the next call asks the authorizer again.
		if (obj == null) {
			obj = getAuthorizer().isUserHasPermission(user, operation);
			if (obj != null)
				cache.put(key, obj);
		}
		// Expects the authorizer to return a non-null Boolean; null would fail here on unboxing.
		return ((Boolean) obj).booleanValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#hasPermissionOfRequest(javax.servlet.
	 * http.HttpServletRequest)
	 */
	@Override
	public boolean hasPermissionOfRequest(HttpServletRequest request) {
		return hasPermissionOfRequest(getCurrentUser(request), request);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#hasPermissionOfRequest(bingo.security.
	 * principal.IUser, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean hasPermissionOfRequest(IUser user, HttpServletRequest request) {
		String requestPath = Util.getRequestPath(request);
		String queryString = request.getQueryString();
		return hasPermissionOfUrl(user, requestPath, queryString);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#hasPermissionOfUrl(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean hasPermissionOfUrl(String requestPath, String queryString) {
		return hasPermissionOfUrl(getCurrentUser(SecurityContext.getRequest()), requestPath,
				queryString);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#hasPermissionOfUrl(bingo.security.
	 * principal.IUser, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean hasPermissionOfUrl(IUser user, String requestPath, String queryString) {
		// The query string is part of the key. For example, "/a" with "x=1" is cached as
		// "UrlPermission:/a?x=1", separately from plain "/a".
		String key = "UrlPermission:" + requestPath
				+ (StringUtils.isEmpty(queryString) ? "" : "?" + queryString);

		if (!isCurrentUser(user)) {
			return getAuthorizer().isUserHasPermissionOfUrl(user, requestPath, queryString);
		}
		HttpServletRequest request = SecurityContext.getRequest();
		ConcurrentHashMap<String, Object> cache = getSessionCache(request);
		Object obj = cache.get(key);
		if (obj == null) {
			obj = getAuthorizer().isUserHasPermissionOfUrl(user, requestPath, queryString);
			if (obj != null)
				cache.put(key, obj);
		}
		return ((Boolean) obj).booleanValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#getPermissionRule(java.lang.String)
	 */
	@Override
	public String getPermissionRule(String operation) {
		return getPermissionRule(getCurrentUser(SecurityContext.getRequest()), operation);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#getPermissionRule(bingo.security.principal
	 * .IUser, java.lang.String)
	 */
	@Override
	public String getPermissionRule(IUser user, String operation) {
		String key = "PermissionRule:" + operation;

		if (!isCurrentUser(user)) {
			return getAuthorizer().getUserPermissionRule(user, operation);
		}
		HttpServletRequest request = SecurityContext.getRequest();
		ConcurrentHashMap<String, Object> cache = getSessionCache(request);
		Object obj = cache.get(key);
		if (obj == null) {
			// A null rule is returned and not cached, so it is looked up again on every call.
			obj = getAuthorizer().getUserPermissionRule(user, operation);
			if (obj != null)
				cache.put(key, obj);

		}
		return (String) obj;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#getCurrentUser(javax.servlet.http.
	 * HttpServletRequest)
	 */
	@Override
	public IUser getCurrentUser(HttpServletRequest request) {
		return getSignedInUserFromSession(request);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see bingo.security.ISecurityProvider#signIn(javax.servlet.http.
	 * HttpServletRequest, java.lang.String)
	 */
	@Override
	public IUser signIn(HttpServletRequest request, String loginId) {
		// Roles are loaded with the user, and the user is stored in the session along with them.
		IUser user = getUser(loginId);
		if (user == null) {
			throw new UserNotFoundException(Messages.getString("UserNotFoundMessage", loginId));
		}
		storeSignedInUserInSession(request, user);
		log.info("User '{}' signed in", user.getLoginId());
		return user;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * bingo.security.ISecurityProvider#signOut(javax.servlet.http.HttpServletRequest
	 * )
	 */
	@Override
	public void signOut(HttpServletRequest request) {
		// The user is looked up only to be logged, before the session is invalidated.
		if (log.isDebugEnabled()) {
			IUser user = getSignedInUserFromSession(request);
			if (user != null) {
				log.debug("User '{}' signed out", user.getLoginId());
			}
		}
		removeSignedInUserInSession(request);
	}

	protected void storeSignedInUserInSession(HttpServletRequest request, IUser user) {
		request.getSession(true).setAttribute(SIGNIN_USER, user);
	}

	protected void removeSignedInUserInSession(HttpServletRequest request) {
		// getSession(true) creates a session if there is none, so the invalidate that follows
		// always has a session to act on.
		request.getSession(true).removeAttribute(SIGNIN_USER);
		request.getSession().invalidate();
	}

	protected IUser getSignedInUserFromSession(HttpServletRequest request) {
		// Creates a session if needed, so even an anonymous call leaves a session behind.
		return (IUser) request.getSession(true).getAttribute(SIGNIN_USER);
	}

	protected String getTrustedLoginIdFromRequest(HttpServletRequest request) {
		return (String) request.getAttribute(TRUSTED_LOGIN_ID);
	}

	protected ConcurrentHashMap<String, Object> getSessionCache(HttpServletRequest request) {
		HttpSession session = request.getSession(true);
		ConcurrentHashMap<String, Object> cache = (ConcurrentHashMap<String, Object>) session
				.getAttribute(SESSION_CACHE);
		// Cached permissions live as long as the session does and are dropped when signOut
		// invalidates it.
		if (cache == null) {
			synchronized (session) {
				cache = new ConcurrentHashMap<String, Object>();
				session.setAttribute(SESSION_CACHE, cache);
			}
		}
		return cache;
	}

	public IUserStore getUserStore() {
		return userStore;
	}

	public void setUserStore(IUserStore userStore) {
		this.userStore = userStore;
	}

	public IAuthStore getAuthStore() {
		return authStore;
	}

	public void setAuthStore(IAuthStore authService) {
		this.authStore = authService;
	}

	public ISecurityAuthorizer getAuthorizer() {
		return authorizer;
	}

	public void setAuthorizer(ISecurityAuthorizer authorizer) {
		this.authorizer = authorizer;
	}

	public ISecurityAuthenticator getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(ISecurityAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see bingo.security.ISecurityProvider#getUser(java.lang.String)
	 */
	@Override
	public IUser getUser(String loginId) {
		IUser user = getUserStore().getUserByLoginId(loginId);
		if (user == null)
			return null;
		// Roles come from authStore and are set on the user each time it is fetched.
		user.setRoles(getAuthStore().getAllUserRoles(user));
		return user;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see bingo.security.ISecurityProvider#isCurrentUser(bingo.security.principal.IUser)
	 */
	@Override
	public boolean isCurrentUser(IUser user) {
		HttpServletRequest request = SecurityContext.getRequest();
		// Compares by reference: only the same object held in the session counts as current, not
		// an equal copy.
		return getSignedInUserFromSession(request) == user;
	}
}
