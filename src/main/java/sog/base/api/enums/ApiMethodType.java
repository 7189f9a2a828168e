/*
 * Lists the three interface categories that EnableApiMethod can assign.
 */
package sog.base.api.enums;

/**
 * 接口方法类型
 */
public enum ApiMethodType {

	INNER, OUTER, DEFAULT
}
