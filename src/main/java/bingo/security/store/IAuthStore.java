package bingo.security.store;

import bingo.security.permission.GenericPermission;
import bingo.security.permission.UrlPermission;
import bingo.security.principal.IRole;
import bingo.security.principal.IUser;

import java.util.List;

/**
 * 用于为用户存储与权限相关的数据
 */
public interface IAuthStore
{
	/**
	 * 查询指定用户所具有的角色，这些角色能够表达用户在处理信息时的身份
	 * @param user 用户
	 * @return 角色列表
	 */
	List<? extends IRole> getAllUserRoles(IUser user);
	
	/**
	 * 查询指定用户所具有的权限
	 * @param user 用户
	 * @return 权限列表
	 */
	List<GenericPermission> getAllUserPermissions(IUser user);
	
	/**
	 * 查询所有 URL 路径的权限
	 * @return URL 权限表
	 */
	List<UrlPermission> getAllUrlPermissions();
}
