/*
 * Shared URL-permission decision for both voters. Access is granted when the admin authority is
 * found on the Authentication or in the login-user service's authority maps, or when the request
 * URI matches a permitted URL pattern. Otherwise an authentication that is not OAuth2 is denied,
 * and an OAuth2 one gets the caller's lastDecision. Permitted patterns come from the cache's
 * default list and its database list.
 */
package sog.base.oauth.vote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;

import sog.base.commons.util.StringUtils;
import sog.base.oauth.cache.UrlPermissionCache;
import sog.base.oauth.data.constant.OauthConstant;
import sog.base.oauth.service.LoginUserService;

public interface UrlPermissionVoter {

    default int voteUrl(LoginUserService loginUserService, Authentication authentication, UrlPermissionCache urlPermissionCache, String reqURI, int lastDecision) {

        // Checked first, so admin needs no lookup of the login user or the URL lists.
        Collection authorities = authentication.getAuthorities();
        if (isAdmin(authorities)) {
            return AccessDecisionVoter.ACCESS_GRANTED;
        }
        try {
            // Failures here, such as a client token with no user, are swallowed so the URL check
            // still runs.
            authorities = loginUserService.getAuthorities();
            if (authorities != null && isAdmin(authorities)) {
                return AccessDecisionVoter.ACCESS_GRANTED;
            }
        } catch (Exception e) {
            // 取不到用户权限(如无用户的客户端令牌)时，继续按开放URL校验
        }

        List<String> defaultPermitUrlList = urlPermissionCache.getDefaultUrlPermissionsFromCache();
        List<String> permitUrlList = urlPermissionCache.getUrlPermissionsFromDB();
        if (defaultPermitUrlList == null) {
            defaultPermitUrlList = new ArrayList<>();
        }
        if (permitUrlList == null) {
            permitUrlList = new ArrayList<>();
        }
        // The merged list holds the database entries first, then the defaults. The first match
        // wins, and blank entries are skipped.
        permitUrlList.addAll(defaultPermitUrlList);

        if (permitUrlList != null) {
            for (String permitUrl : permitUrlList) {
                if (StringUtils.isBlank(permitUrl)) {
                    continue;
                }
                permitUrl = StringUtils.removeCharacterAtEnd(permitUrl, "/");
                permitUrl = StringUtils.addCharacterAtFirst(permitUrl, "/");
                PatternsRequestCondition pathPatterns = new PatternsRequestCondition(permitUrl);
                List<String> patternUrls = pathPatterns.getMatchingPatterns(reqURI);
                if (patternUrls != null && !patternUrls.isEmpty()) {
                    return AccessDecisionVoter.ACCESS_GRANTED;
                }
            }
        }

        // 非OAuth2认证则拒绝访问
        if (!(authentication instanceof OAuth2Authentication)) {
            return AccessDecisionVoter.ACCESS_DENIED;
        }
        // Reached only for OAuth2 authentications, which get the caller's decision.
        return lastDecision;
    }

    /**
     * Accepts both GrantedAuthority objects, compared by toString, and maps with an "authority"
     * key, as getAuthorities returns. Any other element is ignored.
     */
    default boolean isAdmin(Collection authorities) {
        for (Object authority : authorities) {
            if (authority instanceof GrantedAuthority && Objects.equals(authority.toString(), OauthConstant.ADMIN_AUTHORITY)) {
                return true;
            }
            if (authority instanceof Map) {
                Map<String, String> map = Map.class.cast(authority);
                if (Objects.equals(map.get("authority"), OauthConstant.ADMIN_AUTHORITY)) {
                    return true;
                }
            }
        }
        return false;
    }
}
