/*
 * Reads the current user and authority entries from Spring Security's thread-bound
 * SecurityContext. A user is built only for an OAuth2Authentication. When the principal is not a
 * User, the user comes from the "data" map inside the user-authentication details. getAuthorities
 * reads the same "data" map through getPrincipalMap, and UrlPermissionVoter then checks the result
 * for the admin authority.
 */
package sog.base.oauth.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

import sog.base.oauth.data.SogLoginUser;
import sog.base.oauth.data.UserDetailExt;
import sog.base.oauth.service.LoginUserService;

@Slf4j public class DefaultLoginUserServiceImpl implements LoginUserService<SogLoginUser> {

    /**
     * Returns an empty SogLoginUser when there is no authentication, when the details are
     * WebAuthenticationDetails, or when the authentication is not OAuth2. It throws if the details
     * map has no "data" entry.
     */
    @Override public SogLoginUser getLoginUser() {
        SogLoginUser sogLoginUser = new SogLoginUser();
        try {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            if (authentication == null) {
                return sogLoginUser;
            }

            if (authentication.getDetails() instanceof WebAuthenticationDetails) {
                return sogLoginUser;
            }
            if (!(authentication instanceof OAuth2Authentication)) {
                return sogLoginUser;
            }
            OAuth2Authentication oAuth2Authentication = OAuth2Authentication.class.cast(authentication);

            // For a client-only token getUserAuthentication returns null, so this line throws.
            Object principal = oAuth2Authentication.getUserAuthentication().getPrincipal();
            if (!(principal instanceof User)) {
                // Assumes the details are a map holding "data", which in turn holds "user".
                Map<String, Object> detailMap = (Map<String, Object>) oAuth2Authentication.getUserAuthentication().getDetails();
                Map<String, Object> principalMap = (Map<String, Object>) detailMap.get("data");
                if (principalMap == null) {
                    log.error(">>>>>>>>>>>>>>>>>>>>>>>>>>>>无法获取到用户信息<<<<<<<<<<<<<<<<<<<<<<<<");
                    throw new IllegalArgumentException("无法获取当前登录用户信息");
                }
                // Converts the "user" entry by serializing it to JSON and parsing that JSON back
                // as SogLoginUser, which copies matching fields from a generic map.
                return JSON.parseObject(JSON.toJSONString(principalMap.get("user")), SogLoginUser.class);
            }
            // Assumes any User principal is a UserDetailExt, since the cast fails for a plain
            // User.
            UserDetailExt userDetailExt = UserDetailExt.class.cast(principal);
            return userDetailExt.getUser();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns an empty list when there is no authentication, no "data" map, or no "authorities"
     * entry.
     */
    @Override public List<LinkedHashMap> getAuthorities() {
        try {
            Map<String, Object> principalMap = getPrincipalMap();
            List<LinkedHashMap> authorities = Lists.newArrayList();

            // The stored list is returned as it is, with no copy. Its elements are expected to be
            // maps with an "authority" key, which isAdmin reads.
            if (principalMap != null && !principalMap.isEmpty() && principalMap.get("authorities") != null) {
                authorities = (List<LinkedHashMap>) principalMap.get("authorities");
            }
            return authorities;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns an empty map without authentication, the "data" map for OAuth2, and null when that
     * entry is missing.
     */
    private Map<String, Object> getPrincipalMap() {
        try {
            Map<String, Object> principalMap = new HashMap<>();
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            if (authentication == null) {
                return principalMap;
            }

            if (authentication instanceof OAuth2Authentication) {
                OAuth2Authentication oAuth2Authentication = OAuth2Authentication.class.cast(authentication);
                // Throws for a client-only token whose user authentication is null.
                // UrlPermissionVoter catches this.
                Map<String, Object> detailMap = (Map<String, Object>) oAuth2Authentication.getUserAuthentication().getDetails();
                principalMap = (Map<String, Object>) detailMap.get("data");
            }
            return principalMap;
        } catch (Exception e) {
            throw e;
        }
    }

}
