/*
 * Base OAuth2 resource server setup that subclasses extend with their own open URLs. When
 * configure(HttpSecurity) runs, it merges the subclass list, four fixed documentation patterns and
 * the context path, and writes that list to the URL permission cache. It then requires
 * authentication for every request and routes access decisions through a single URL permission
 * voter. The other configure hook gives the entry point that answers unauthenticated requests its
 * own exception translator. getPermitUrls also fulfils the PermitURLConfiguration contract.
 */
package sog.base.oauth.config;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.error.OAuth2AuthenticationEntryPoint;

import sog.base.commons.beans.SogServerProperties;
import sog.base.oauth.cache.UrlPermissionCache;
import sog.base.oauth.handler.Oauth2ResponseExceptionTranslator;
import sog.base.oauth.service.LoginUserService;
import sog.base.oauth.vote.DefaultUrlPermissionVoter;

/**
 * 所有的服务都要开放/swagger-resources,v2/api-docs等地址，且是默认设置，特在此配置
 *
 */
public abstract class AbstractResourceServerConfiguration extends ResourceServerConfigurerAdapter
        implements PermitURLConfiguration {

    @Resource
    private UrlPermissionCache urlPermissionCache;

    @Resource
    private LoginUserService loginUserService;

    @Resource
    private SogServerProperties sogServerProperties;

    /**
     * 所有的微服务都默认开放的URL 地址
     */
    private final List<String> DEFAULT_PERMIT_URLS = new ArrayList<String>() {
        {
            // Double-brace initialization: an anonymous ArrayList subclass adds these four
            // Ant-style patterns when each instance is created.
            add("/**/swagger-resources/**");
            add("/**/v2/api-docs/**");
            add("/**/api-doc.html");
            add("/**/webjars/**");
        }
    };

    /**
     * 获取所有的默认开放的URL地址(由子类实现)
     */
    protected abstract List<String> getDefaultPermitUrls();

	/**
	 * With one voter under AffirmativeBased, that voter's grant decides alone; if it denies or
	 * abstains, access is refused.
	 */
	protected AccessDecisionManager accessDecisionManager() {
        List<AccessDecisionVoter<? extends Object>> decisionVoters
                = new ArrayList<AccessDecisionVoter<? extends Object>>();

        //优先适配缓存中的用户访问权限
		decisionVoters.add(new DefaultUrlPermissionVoter(loginUserService, urlPermissionCache));
		return new AffirmativeBased(decisionVoters);
	}

    @Override
    public void configure(HttpSecurity http) throws Exception {

        // Writing the list here refreshes the cache each time this configuration is applied.
        List<String> permitUrls = getPermitUrls();

        //将系统配置的开放的URL地址都放入缓存
        urlPermissionCache.addDefaultUrlPermissionsToCache(permitUrls);

        //所有的URL都需要经过授权决策检查
        HttpSecurity security = http.csrf().disable().authorizeRequests()
                .accessDecisionManager(accessDecisionManager())
                .anyRequest().authenticated()
                .and();
        //开启httpBasic配置
        security.httpBasic();
    }

    @Override
    public void configure(ResourceServerSecurityConfigurer resources) {
        OAuth2AuthenticationEntryPoint authenticationEntryPoint = new OAuth2AuthenticationEntryPoint();

        authenticationEntryPoint.setExceptionTranslator(new Oauth2ResponseExceptionTranslator());
        resources.authenticationEntryPoint(authenticationEntryPoint);
    }

    /**
     * 获取默认的允许访问的所有的URL地址 (包含子类的默认地址、DEFAULT_PERMIT_URLS 以及服务上下文路径)
     */
    @Override
    public List<String> getPermitUrls() {
        // The subclass list is changed in place, so getDefaultPermitUrls must return a mutable
        // list; a list it returns again each time would grow by five entries on every call.
        List<String> permitUrls = getDefaultPermitUrls();
        permitUrls.addAll(DEFAULT_PERMIT_URLS);
        //添加服务上下文路径
        permitUrls.add(sogServerProperties.getContextPath());
        return permitUrls;
    }


}
