/*
 * Key-value store for per-user data; the authorizer uses it to cache a user's permission lists.
 */
package bingo.security.cache;

public interface IUserState {

    void put(String key, Object userData);

    Object get(String key);

    boolean contains(String key);

    boolean remove(String key);

}
