/*
 * Method-security voter that first applies the @PreAuthorize-style advice through its parent. When
 * that vote does not grant access, it falls back to the URL-permission rules of
 * UrlPermissionVoter. The checked URI comes from the HTTP request bound to the current thread.
 */
package sog.base.oauth.vote;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.prepost.PreInvocationAuthorizationAdvice;
import org.springframework.security.access.prepost.PreInvocationAuthorizationAdviceVoter;
import org.springframework.security.core.Authentication;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import sog.base.oauth.cache.UrlPermissionCache;
import sog.base.oauth.service.LoginUserService;

public class CustomPreInvocationAuthorizationAdviceVoter extends PreInvocationAuthorizationAdviceVoter implements UrlPermissionVoter{
    private final UrlPermissionCache urlPermissionCache;
    private final LoginUserService loginUserService;

    public CustomPreInvocationAuthorizationAdviceVoter(LoginUserService loginUserService, PreInvocationAuthorizationAdvice pre, UrlPermissionCache urlPermissionCache) {
        super(pre);
        this.urlPermissionCache = urlPermissionCache;
        this.loginUserService = loginUserService;
    }

    @Override public int vote(Authentication authentication, MethodInvocation method, Collection<ConfigAttribute> attributes) {
        // The parent evaluates the pre-invocation expression and may grant, deny or abstain.
        int result = super.vote(authentication, method, attributes);
        // PreInvocationAuthorizationAdvice已经通过直接返回
        if(result == ACCESS_GRANTED){
            return ACCESS_GRANTED;
        }
        // Needs a servlet request bound to the current thread. Outside a web request the
        // attributes are null and this call throws.
        String reqURI = getRequest().getRequestURI();
        // The expression result becomes lastDecision, so an OAuth2 authentication that is not an
        // admin and has no matching URL keeps the denial or abstention.
        return voteUrl(loginUserService, authentication, urlPermissionCache, reqURI, result);
    }

    private HttpServletRequest getRequest() {
        return ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
    }
}
