/*
 * A granted authority whose name is a preAuthorize rule string. The string must have text and
 * contain a colon when the object is built. Equality, hashing and printing all use that string
 * alone.
 */
package sog.base.oauth.data;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;

/**
 * @描述: 基于preAuthorize的自定义GrantedAuthority,preAuthorize不能为空且必须包含:
 *
 */
public class PreGrantedAuthority implements GrantedAuthority {

	private final String preAuthorize;

	public PreGrantedAuthority(String preAuthorize) {
		// Assert throws IllegalArgumentException, so a rule such as "read" fails here, while
		// "user:read" passes.
		Assert.hasText(preAuthorize, "preAuthorize 不能为空");
		Assert.isTrue(preAuthorize.contains(":"), "preAuthorize 必须以:分割");
		this.preAuthorize = preAuthorize;
	}

	public String getAuthority() {
		return preAuthorize;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof PreGrantedAuthority) {
			return this.preAuthorize.equals(((PreGrantedAuthority) obj).preAuthorize);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.preAuthorize.hashCode();
	}

	@Override
	public String toString() {
		return this.preAuthorize;
	}
}
