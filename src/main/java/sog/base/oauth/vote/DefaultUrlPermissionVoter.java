/*
 * Filter-level voter that decides web requests only by the URL-permission rules of
 * UrlPermissionVoter, using the request URI of the filter invocation.
 */
package sog.base.oauth.vote;

import java.util.Collection;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.expression.WebExpressionVoter;

import sog.base.oauth.cache.UrlPermissionCache;
import sog.base.oauth.service.LoginUserService;

public class DefaultUrlPermissionVoter extends WebExpressionVoter implements UrlPermissionVoter{
    private final UrlPermissionCache urlPermissionCache;
    private final LoginUserService loginUserService;

    public DefaultUrlPermissionVoter(LoginUserService loginUserService, UrlPermissionCache urlPermissionCache) {
        this.urlPermissionCache = urlPermissionCache;
        this.loginUserService = loginUserService;
    }

    @Override
    public int vote(Authentication authentication, FilterInvocation fi, Collection<ConfigAttribute> attributes) {
        String reqURI = fi.getHttpRequest().getRequestURI();
        // The configured attributes are ignored and ACCESS_GRANTED is passed as lastDecision. Any
        // OAuth2 authentication is therefore granted even without a matching URL, while other
        // authentications are denied unless they hold admin or hit a permitted URL.
        return voteUrl(loginUserService, authentication, urlPermissionCache, reqURI, ACCESS_GRANTED);
    }
}
