/*
 * A method annotation that works as a Spring request mapping. Its method and path values pass
 * through to RequestMapping. It adds a preAuthorize rule string and an author label, and it is
 * kept at runtime for reflection.
 */
package sog.base.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@RequestMapping
public @interface ApiMethod {



	/**
	 * 配置自定义预授权处理规则
	 */
	String preAuthorize() default "";

	// There is no default, so every use must name the HTTP method.
	@AliasFor(annotation = RequestMapping.class,value = "method")
    RequestMethod method();

    @AliasFor(annotation = RequestMapping.class,value = "path")
	String[] path();

    /**
     * 接口开发人员
     */
    String author() default "";
}
