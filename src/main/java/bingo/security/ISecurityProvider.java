package bingo.security;

import bingo.security.principal.IUser;

import javax.servlet.http.HttpServletRequest;

/**
 * Overloads without an IUser act on the user signed in to the session of the current request. The
 * IUser overloads check the given user. Per-session caching applies only when that user is the
 * current one.
 */
public interface ISecurityProvider {



	/**
	 * 校验用户登录信息
	 * 
	 * @param loginId
	 * @param password
	 * @return
	 */
	public boolean validateUser(String loginId, String password);

	/**
	 * 加密密码
	 * 
	 * @param password
	 * @return
	 */
	public String encryptPassword(String password);

	/**
	 * 判断当前请求是否是已登录用户
	 * 
	 * @param request
	 * @return
	 */
	public boolean authenticate(HttpServletRequest request);

	/**
	 * 判断当前请求(request)是否有权限访问
	 * 
	 * @param request
	 * @return 有权限，返回true；
	 */
	public boolean authorize(HttpServletRequest request);

	/**
	 * 判断当前用户user是否具有执行"操作"(op)的权限 <br/>
	 * 如果user是当前登录用户，先判断缓存是否包含，否再调用authorizer判断权限；<br/>
	 * 否则直接调用authorizer判断权限；
	 * 
	 * @param op 操作
	 * @return
	 */
	public boolean hasPermission(String op);

	/**
	 * 判断用户user是否具有执行"操作"(op)的权限 <br/>
	 * 如果user是当前登录用户，先判断缓存是否包含，否再调用authorizer判断权限；<br/>
	 * 否则直接调用authorizer判断权限；
	 * 
	 * @param user
	 * @param op  操作
	 * @return
	 */
	public boolean hasPermission(IUser user, String op);

	/**
	 * 当前请求(request)是否具有访问权限，该方法将封装request信息（请求路径和请求参数queryString）后，调用hasPermissionOfUrl方法；
	 * 
	 * @param request
	 * @return
	 */
	public boolean hasPermissionOfRequest(HttpServletRequest request);

	/**
	 * 用户user的请求(request)是否具有访问权限，该方法将封装request信息（请求路径和请求参数queryString）后，调用hasPermissionOfUrl方法；
	 * 
	 * @param user
	 * @param request
	 * @return
	 */
	public boolean hasPermissionOfRequest(IUser user, HttpServletRequest request);

	/**
	 * 当前用户是否具有对path(含参数queryString) 的访问权限
	 * 
	 * @param path
	 * @param queryString
	 * @return
	 */
	public boolean hasPermissionOfUrl(String path, String queryString);

	/**
	 * 用户user是否具有对path(含参数queryString) 的访问权限
	 * 
	 * @param user
	 * @param path
	 * @param queryString
	 * @return
	 */
	public boolean hasPermissionOfUrl(IUser user, String path,
			String queryString);

	/**
	 * 获取当前用户的数据权限规则字符串
	 * 
	 * @param operation 操作
	 * @return
	 */
	public String getPermissionRule(String operation);

	/**
	 * 获取用户user的数据权限规则字符串
	 * 
	 * @param operation 操作
	 * @return
	 */
	public String getPermissionRule(IUser user, String operation);

	/**
	 * 获取当前登录用户
	 * 
	 * @param request
	 * @return
	 */
	public IUser getCurrentUser(HttpServletRequest request);

	/**
	 * 判断用户user是否是当前登录用户
	 * 
	 * @param user
	 * @return
	 */
	public boolean isCurrentUser(IUser user);

	/**
	 * 登陆 loginId 为登陆id
	 * 
	 * @param request
	 * @param loginId
	 * @return
	 */
	public IUser signIn(HttpServletRequest request, String loginId);

	/**
	 * 注销
	 * 
	 * @param request
	 */
	public void signOut(HttpServletRequest request);

	/**
	 * 获取用户
	 * 
	 * @param loginId
	 * @return
	 */
	public IUser getUser(String loginId);
}
