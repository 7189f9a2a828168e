/*
 * Authorization server for the example service. It registers one in-memory client allowed only the
 * password grant, authenticates through the application's authentication manager, and passes
 * OAuth2 errors through the library's translator so they come back as code and message. Its user
 * details service knows four fixed usernames, each with password 123456 and a SogLoginUser
 * profile, differing only in authorities, lock flag or status.
 */
package example;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;

import sog.base.oauth.data.PreGrantedAuthority;
import sog.base.oauth.data.SogLoginUser;
import sog.base.oauth.data.UserDetailExt;
import sog.base.oauth.data.constant.OauthConstant;
import sog.base.oauth.exception.Oauth2Exception;
import sog.base.oauth.handler.Oauth2ResponseExceptionTranslator;

/**
 * The host's sign-in side: issues tokens for four in-memory users, every password 123456.
 */
@Configuration
@EnableAuthorizationServer
public class ExampleAuthorizationServer extends AuthorizationServerConfigurerAdapter {

    @Resource
    private AuthenticationConfiguration authenticationConfiguration;

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
        // The client id and secret must match the Basic header the tests send; the secret is
        // stored as written, which works with the host's no-op password encoder.
        clients.inMemory().withClient("example").secret("secret")
                .authorizedGrantTypes("password").scopes("all");
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) throws Exception {
        // The password grant needs an authentication manager, or the token endpoint rejects
        // grant_type=password.
        endpoints.authenticationManager(authenticationConfiguration.getAuthenticationManager())
                .exceptionTranslator(new Oauth2ResponseExceptionTranslator());
    }

    @Bean
    public UserDetailsService userDetailsService() {
        // Builds a new profile on each call, with every name field set to the username and
        // defaults of enabled (status "1") and unlocked (isLocked 0).
        return username -> {
            SogLoginUser user = new SogLoginUser();
            user.setUserId(username);
            user.setUserName(username);
            user.setRealName(username);
            user.setStatus("1");
            user.setIsLocked(0);
            List<GrantedAuthority> authorities = new ArrayList<>();
            switch (username) {
                case "alice":
                    // user:list lets "alice" list users but not delete them.
                    authorities.add(new PreGrantedAuthority("user:list"));
                    break;
                case "admin":
                    // The HTTP test expects this authority to pass the delete rule, which "admin"
                    // otherwise does not meet.
                    authorities.add(new PreGrantedAuthority(OauthConstant.ADMIN_AUTHORITY));
                    break;
                case "locked":
                    // The user is still returned, so the lock is reported during authentication
                    // rather than as a missing user.
                    user.setIsLocked(1);
                    break;
                case "disabled":
                    user.setStatus("0");
                    break;
                default:
                    // Unknown names throw with code USER_NOT_FOUND instead of returning a user,
                    // and the token endpoint reports that code in its body.
                    throw new Oauth2Exception("USER_NOT_FOUND", "用户不存在");
            }
            // The plain password pairs with the no-op encoder, and the profile is carried along as
            // the details' user.
            return new UserDetailExt(username, "123456", authorities, user);
        };
    }
}
