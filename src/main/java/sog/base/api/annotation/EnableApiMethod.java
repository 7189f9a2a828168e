/*
 * Marks a type with an interface category from ApiMethodType that can be read at runtime; DEFAULT
 * applies when none is given.
 */
package sog.base.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import sog.base.api.enums.ApiMethodType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface EnableApiMethod {

	/**
	 * 接口方法类型,内部/外部接口,默认为DEFAULT
	 */
	ApiMethodType type() default ApiMethodType.DEFAULT;

}
