/*
 * Declares two lookups that each return an IUser for a given login id.
 */
package bingo.security.store;

import bingo.security.principal.IUser;

public interface IUserStore
{
    public IUser getUserLoginInfo(String loginId);

    public IUser getUserByLoginId(String loginId);
}
