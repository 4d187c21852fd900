/*
 * Contract for asking whether a user may perform a named operation or reach a URL, and for
 * fetching the rule text attached to an operation's permission for data filtering.
 */
package bingo.security.authorization;

import bingo.security.principal.IUser;

/**
 * The URL check takes the query string apart from the path, so an implementation may join them
 * when it matches.
 */
public interface ISecurityAuthorizer {

    /**
     * 用户是否有某一个操作权限
     * @param user 用户
     * @param operation 操作的名称
     * @return 是否有权限
     */
    boolean isUserHasPermission(IUser user, String operation);

    /**
     * 用户是否有访问某资源的权限
     * @param user 用户
     * @param virtualPath 资源的虚拟路径
     * @return 是否有权限
     */
    boolean isUserHasPermissionOfUrl(IUser user, String virtualPath, String queryString);

    /**
     * 返回用户的某一个操作权限的规则，权限是可以在DataSecurityResolver中应用
     * @param user 用户
     * @param operation 操作的名称
     * @return 权限的规则
     */
    String getUserPermissionRule(IUser user, String operation);

}
