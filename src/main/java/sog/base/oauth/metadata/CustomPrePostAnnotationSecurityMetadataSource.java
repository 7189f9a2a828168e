/*
 * Supplies Spring Security method-authorization attributes from the preAuthorize expression of
 * @ApiMethod rather than from @PreAuthorize. For each invocation it resolves the implementation
 * method, looks up @ApiMethod there, and wraps a non-empty expression in one pre-invocation
 * attribute built by the injected factory. Methods without the annotation, or with an empty
 * expression, get no attributes, so this source adds no method rule for them.
 */
package sog.base.oauth.metadata;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.method.AbstractMethodSecurityMetadataSource;
import org.springframework.security.access.prepost.PrePostInvocationAttributeFactory;
import org.springframework.util.ClassUtils;

import sog.base.api.annotation.ApiMethod;

/**
 * 从 @ApiMethod 的 preAuthorize 中读取预授权规则
 */
public class CustomPrePostAnnotationSecurityMetadataSource extends AbstractMethodSecurityMetadataSource {

    private final PrePostInvocationAttributeFactory attributeFactory;

    public CustomPrePostAnnotationSecurityMetadataSource(PrePostInvocationAttributeFactory attributeFactory) {
        this.attributeFactory = attributeFactory;
    }

    @Override
    public Collection<ConfigAttribute> getAttributes(Method method, Class<?> targetClass) {
        // Resolves an interface or proxy method to the target class's own declaration, so an
        // annotation placed there is found.
        Method specificMethod = ClassUtils.getMostSpecificMethod(method, targetClass);
        ApiMethod apiMethod = AnnotationUtils.findAnnotation(specificMethod, ApiMethod.class);
        if (apiMethod == null || apiMethod.preAuthorize().isEmpty()) {
            return Collections.emptyList();
        }
        // The two nulls fill the pre-filter slots; only the authorize expression is used.
        return Collections.singletonList(attributeFactory.createPreInvocationAttribute(null, null, apiMethod.preAuthorize()));
    }

    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        return null;
    }
}
