/*
 * Role contract identified by an id, with a display name.
 */
package bingo.security.principal;

/**
 * 用户角色的接口，角色用于管理一组{@linkplain bingo.security.permission.IPermission 权限}
 */
public interface IRole {

    String getId();

    String getName();

}
