/*
 * Contract for checking a login id with a password, and for producing the stored form of a
 * password.
 */
package bingo.security.authentication;

public interface ISecurityAuthenticator {

    String encryptPassword(String password);

    boolean validateUser(String userId, String userPwd);

}
