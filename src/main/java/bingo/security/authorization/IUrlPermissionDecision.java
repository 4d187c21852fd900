/*
 * Pluggable URL check: isMatched says whether this decision applies to the request, and
 * isUserHasPermission gives its verdict.
 */
package bingo.security.authorization;

import bingo.security.principal.IUser;

public interface IUrlPermissionDecision {

    boolean isMatched(IUser user, String microUrl, String query);

    boolean isUserHasPermission(IUser user, String microUrl, String query);

}
