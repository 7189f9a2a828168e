/*
 * Turns on Spring method security for pre/post annotations and replaces both its metadata source
 * and its access decision manager. Method security attributes come from a custom annotation
 * metadata source built on the inherited expression handler. Each secured call is decided by three
 * voters, and one grant is enough. The custom voter receives the login user service and the URL
 * permission cache, which are injected here. When the context has no bean of either type, a
 * default implementation is used.
 */
package sog.base.oauth.autoconfigure;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.expression.method.ExpressionBasedAnnotationAttributeFactory;
import org.springframework.security.access.expression.method.ExpressionBasedPreInvocationAdvice;
import org.springframework.security.access.method.DelegatingMethodSecurityMetadataSource;
import org.springframework.security.access.method.MethodSecurityMetadataSource;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.AuthenticatedVoter;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;

import sog.base.oauth.cache.DefaultUrlPermissionCache;
import sog.base.oauth.cache.UrlPermissionCache;
import sog.base.oauth.metadata.CustomPrePostAnnotationSecurityMetadataSource;
import sog.base.oauth.service.LoginUserService;
import sog.base.oauth.service.impl.DefaultLoginUserServiceImpl;
import sog.base.oauth.vote.CustomPreInvocationAuthorizationAdviceVoter;

@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
@Order(Ordered.HIGHEST_PRECEDENCE)
/**
 * 全局方法安全设置
 *
 */
public class GlobalMethodSecurityAutoConfiguration extends GlobalMethodSecurityConfiguration {

	@Resource
	private UrlPermissionCache urlPermissionCache;

	@Resource
	private LoginUserService loginUserService;

	/**
	 * 自定义 权限获取器
	 */
	@Bean
	public MethodSecurityMetadataSource customMethodSecurityMetadataSource() {
		// Uses the inherited expression handler, as the advice in accessDecisionManager also does,
		// so annotation expressions are parsed and evaluated by one handler.
		ExpressionBasedAnnotationAttributeFactory attributeFactory = new ExpressionBasedAnnotationAttributeFactory(
				super.getExpressionHandler());
		List<MethodSecurityMetadataSource> sources = new ArrayList<MethodSecurityMetadataSource>();
		sources.add(new CustomPrePostAnnotationSecurityMetadataSource(attributeFactory));

		// The delegating wrapper asks each listed source in turn and caches the attributes it
		// finds for each method.
		return new DelegatingMethodSecurityMetadataSource(sources);
	}

	/**
	 * AffirmativeBased ：一票通过制 授权决策数，此类是实现具体的授权决策实现逻辑，因此需要我们的CustomPreInvocationAuthorizationAdviceVoter
	 * 继承自AccessDecisionVoter
	 */
	@Override
	protected AccessDecisionManager accessDecisionManager() {
		List<AccessDecisionVoter<? extends Object>> decisionVoters = new ArrayList<AccessDecisionVoter<? extends Object>>();

		ExpressionBasedPreInvocationAdvice expressionAdvice = new ExpressionBasedPreInvocationAdvice();
		expressionAdvice.setExpressionHandler(getExpressionHandler());

		// Listed first; AffirmativeBased grants as soon as any voter grants, denies if at least
		// one voter denies and none grants, and denies when every voter abstains.
		decisionVoters.add(new CustomPreInvocationAuthorizationAdviceVoter(loginUserService, expressionAdvice, urlPermissionCache));
		// 判断角色的，, 发现不是ROLE_打头的，则弃权，交给其他投票者
		decisionVoters.add(new RoleVoter());
		// 判断认证状态的
		decisionVoters.add(new AuthenticatedVoter());

		// 只要其中的一票通过则通过
		return new AffirmativeBased(decisionVoters);
	}

	/**
	 * Created only when no other UrlPermissionCache bean exists, so an application can supply its
	 * own.
	 */
	@Bean
	@ConditionalOnMissingBean(UrlPermissionCache.class)
	public UrlPermissionCache urlPermissionCache() {
		return new DefaultUrlPermissionCache();
	}

	@Bean
	@ConditionalOnMissingBean(LoginUserService.class)
	public LoginUserService loginUserService() {
		return new DefaultLoginUserServiceImpl();
	}
}
