/*
 * Minimal permission contract: a name, and the operation string that authorization checks compare
 * against.
 */
package bingo.security.permission;

public interface IPermission {

    String getName();

    String getOperation();

}
