/*
 * Unit tests that build the library's voters, metadata source and login-user service directly,
 * with a mocked permit-URL cache, and feed them through the SecurityContextHolder and
 * RequestContextHolder thread-locals. They cover sign-ins whose details are a user-info map, URL
 * voting for callers without OAuth2, fallback when a preAuthorize rule fails, and the lock and
 * enabled rules of UserDetailExt.
 */
package sog.base.oauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.security.access.AccessDecisionVoter.ACCESS_DENIED;
import static org.springframework.security.access.AccessDecisionVoter.ACCESS_GRANTED;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import example.ExampleController;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.ExpressionBasedAnnotationAttributeFactory;
import org.springframework.security.access.expression.method.ExpressionBasedPreInvocationAdvice;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.util.SimpleMethodInvocation;
import org.springframework.security.web.FilterInvocation;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import sog.base.oauth.cache.UrlPermissionCache;
import sog.base.oauth.data.PreGrantedAuthority;
import sog.base.oauth.data.SogLoginUser;
import sog.base.oauth.data.UserDetailExt;
import sog.base.oauth.metadata.CustomPrePostAnnotationSecurityMetadataSource;
import sog.base.oauth.service.impl.DefaultLoginUserServiceImpl;
import sog.base.oauth.vote.CustomPreInvocationAuthorizationAdviceVoter;
import sog.base.oauth.vote.DefaultUrlPermissionVoter;

/**
 * The rules the jobs rest on, in the branches the example service doesn't reach.
 */
class OauthRulesTest {

    /**
     * One real service shared by the voters of each test; getLoginUser takes no argument, so the
     * tests set the security context before calling it.
     */
    private final DefaultLoginUserServiceImpl loginUserService = new DefaultLoginUserServiceImpl();

    /**
     * Mocked so each test fixes the permit list the voters see, without Redis.
     */
    private final UrlPermissionCache urlPermissionCache = mock(UrlPermissionCache.class);

    @AfterEach
    void clear() {
        // Both holders are thread-locals, so clearing them keeps one test's sign-in or request
        // from leaking into the next.
        SecurityContextHolder.clearContext();
        RequestContextHolder.resetRequestAttributes();
    }

    /** Signs in an OAuth2 user whose user details are a user-info map, as a remote user-info endpoint gives. */
    private OAuth2Authentication signInWithUserInfo(Map<String, Object> userInfo) {
        // The principal is a plain name, and the map set as details is what the login-user service
        // has to read.
        UsernamePasswordAuthenticationToken user = new UsernamePasswordAuthenticationToken("bob", "N/A", Collections.emptyList());
        user.setDetails(userInfo);
        // A request for client "example", marked approved, with every other part null.
        OAuth2Request request = new OAuth2Request(null, "example", null, true, null, null, null, null, null);
        OAuth2Authentication authentication = new OAuth2Authentication(request, user);
        // Also installs the authentication as the current one, because getLoginUser reads the
        // context rather than a parameter.
        SecurityContextHolder.getContext().setAuthentication(authentication);
        return authentication;
    }

    /**
     * Nesting the service is expected to read: data.user holds the profile fields and
     * data.authorities a list of maps, each keyed "authority".
     */
    private Map<String, Object> adminUserInfo() {
        Map<String, Object> user = new HashMap<>();
        user.put("userName", "bob");
        user.put("isLocked", 0);
        LinkedHashMap<String, String> authority = new LinkedHashMap<>();
        authority.put("authority", "ADMIN:*:*");
        Map<String, Object> data = new HashMap<>();
        data.put("user", user);
        data.put("authorities", Collections.singletonList(authority));
        return Collections.singletonMap("data", data);
    }

    private int voteUrl(Authentication authentication, String uri) {
        // Votes on a GET request for the given URI with no config attributes, so only the voter's
        // own rules decide.
        return new DefaultUrlPermissionVoter(loginUserService, urlPermissionCache).vote(authentication,
                new FilterInvocation(new MockHttpServletRequest("GET", uri), new MockHttpServletResponse(), new MockFilterChain()),
                Collections.emptyList());
    }

    @Test
    void loginUserServiceReadsUserInfoMap() {
        signInWithUserInfo(adminUserInfo());
        SogLoginUser user = loginUserService.getLoginUser();
        // Profile fields are read from data.user in the map.
        assertEquals("bob", user.getUserName());
        assertEquals(0, user.getIsLocked());
        // getAuthorities returns the raw maps, so the first entry's "authority" key is read
        // directly.
        assertEquals("ADMIN:*:*", loginUserService.getAuthorities().get(0).get("authority"));

        // A map without the data wrapper is rejected with IllegalArgumentException rather than
        // yielding an empty user.
        signInWithUserInfo(Collections.singletonMap("user", Collections.emptyMap()));
        assertThrows(IllegalArgumentException.class, loginUserService::getLoginUser);
    }

    @Test
    void urlVoterDeniesNonOauth2AndNormalisesPermitUrls() {
        // One entry lacks a leading slash and one ends in a slash, so the voter is expected to
        // normalise both before matching.
        when(urlPermissionCache.getDefaultUrlPermissionsFromCache()).thenReturn(new ArrayList<>(Arrays.asList("public/**", "/open/")));
        TestingAuthenticationToken plain = new TestingAuthenticationToken("bob", "N/A", "user:list");
        // A token that is not OAuth2 is denied on a URL outside the permit list, even though it
        // holds user:list.
        assertEquals(ACCESS_DENIED, voteUrl(plain, "/users"));
        assertEquals(ACCESS_GRANTED, voteUrl(plain, "/public/ping"));
        // "/open/" matches /open once its trailing slash is dropped.
        assertEquals(ACCESS_GRANTED, voteUrl(plain, "/open"));
    }

    @Test
    void failedPreAuthorizeFallsBackToPermitUrlsAndAdmin() throws Exception {
        when(urlPermissionCache.getDefaultUrlPermissionsFromCache()).thenReturn(new ArrayList<>(Collections.singletonList("/public/**")));
        // The same handler feeds the advice and the attribute factory, so the expression parsed
        // into the attribute is the kind the advice evaluates.
        DefaultMethodSecurityExpressionHandler handler = new DefaultMethodSecurityExpressionHandler();
        ExpressionBasedPreInvocationAdvice advice = new ExpressionBasedPreInvocationAdvice();
        advice.setExpressionHandler(handler);
        CustomPreInvocationAuthorizationAdviceVoter voter = new CustomPreInvocationAuthorizationAdviceVoter(loginUserService, advice, urlPermissionCache);
        // deleteUser carries hasAuthority('user:delete'), so attributes holds that one expression.
        SimpleMethodInvocation invocation = new SimpleMethodInvocation(new ExampleController(),
                ExampleController.class.getMethod("deleteUser", String.class), "1");
        // getAttributes(invocation) takes the method and the target class from the invocation,
        // then reads @ApiMethod.
        Collection<ConfigAttribute> attributes = new CustomPrePostAnnotationSecurityMetadataSource(
                new ExpressionBasedAnnotationAttributeFactory(handler)).getAttributes(invocation);
        TestingAuthenticationToken alice = new TestingAuthenticationToken("alice", "N/A", "user:list");

        // The current request is set before each vote because the fallback matches its URI against
        // the permit list.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("DELETE", "/users/1")));
        // "alice" fails the expression and /users/1 is not a permit URL, so the vote is denied.
        assertEquals(ACCESS_DENIED, voter.vote(alice, invocation, attributes));
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("DELETE", "/public/1")));
        assertEquals(ACCESS_GRANTED, voter.vote(alice, invocation, attributes));
        // admin found only in the user-info map's authorities
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("DELETE", "/users/1")));
        // The authentication returned here is also the current one, so the map authorities the
        // voter looks up belong to "bob".
        assertEquals(ACCESS_GRANTED, voter.vote(signInWithUserInfo(adminUserInfo()), invocation, attributes));
        // a client token with no user: its authorities can't be looked up, which grants nothing
        OAuth2Authentication client = new OAuth2Authentication(new OAuth2Request(null, "example", null, true, null, null, null, null, null), null);
        // Set as current so the lookup runs against a token whose user part is null.
        SecurityContextHolder.getContext().setAuthentication(client);
        assertEquals(ACCESS_DENIED, voter.vote(client, invocation, attributes));
    }

    @Test
    void userDetailAndAuthorityRules() {
        SogLoginUser user = new SogLoginUser();
        user.setStatus("0");
        // isLocked is left null and the account still counts as unlocked, while status "0"
        // disables it.
        UserDetailExt detail = new UserDetailExt("bob", "123456", Collections.emptyList(), user);
        assertTrue(detail.isAccountNonLocked());
        assertFalse(detail.isEnabled());
        // Without a profile, both checks come out true.
        UserDetailExt withoutUser = new UserDetailExt("bob", "123456", Collections.emptyList());
        assertTrue(withoutUser.isAccountNonLocked());
        assertTrue(withoutUser.isEnabled());
        // The plain name "useradd" is refused when the authority is constructed, unlike
        // "user:list" and "ADMIN:*:*" used elsewhere.
        assertThrows(IllegalArgumentException.class, () -> new PreGrantedAuthority("useradd"));
    }
}
