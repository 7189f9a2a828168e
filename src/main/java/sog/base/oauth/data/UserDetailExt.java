/*
 * Extends Spring Security's User with an optional login-user record and a role list. When the
 * record is present, the lock and enabled status come from its fields instead of the constructor
 * flags. The expiry checks always use the stored flags. The role list is only held here, and
 * callers set and read it.
 */
package sog.base.oauth.data;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * 统一规范登录用户的实体
 *
 */
public class UserDetailExt extends User {

	/**
	 * Only the four-argument constructor sets this; with the others, the account checks
	 * use the flags given to the constructor.
	 */
	private SogLoginUser user;

	private List<String> roles;

	public UserDetailExt(String username, String password, Collection<? extends GrantedAuthority> authorities) {
		super(username, password, authorities);
	}

	public UserDetailExt(String username, String password, boolean enabled, boolean accountNonExpired,
			boolean credentialsNonExpired, boolean accountNonLocked,
			Collection<? extends GrantedAuthority> authorities) {
		super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
	}

	public UserDetailExt(String username, String password, Collection<? extends GrantedAuthority> authorities,
			SogLoginUser user) {
		super(username, password, authorities);
		this.user = user;

	}

	@Override
	public boolean isAccountNonExpired() {
		return super.isAccountNonExpired();
	}

	@Override
	public boolean isAccountNonLocked() {
		if (user == null) {
			return super.isAccountNonLocked();
		}
		// A null lock value counts as unlocked; otherwise only 0 means unlocked, so 1 or any other
		// number locks the account.
		return user.getIsLocked() == null ? true : user.getIsLocked() == 0;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return super.isCredentialsNonExpired();
	}

	@Override
	public boolean isEnabled() {
		if (user == null) {
			return super.isEnabled();
		}
		// Only a status equal to the string "1" enables the user; null or any other value disables
		// it.
		return "1".equals(user.getStatus());
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public SogLoginUser getUser() {
		return user;
	}

}
