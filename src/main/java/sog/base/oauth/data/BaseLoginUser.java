/*
 * Exposes a logged-in user's id, real name and user name.
 */
package sog.base.oauth.data;

public interface BaseLoginUser {

	String getUserId();

	String getRealName();

	String getUserName();

}
