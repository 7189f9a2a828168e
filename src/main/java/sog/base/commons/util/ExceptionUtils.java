/*
 * Follows a throwable's cause chain down to its deepest cause.
 */
package sog.base.commons.util;

public class ExceptionUtils {

    /**
     * 获取异常链最底层的原始异常, 无cause时返回自身
     */
    public static Throwable getOriginalEx(Throwable throwable) {
        Throwable original = throwable;
        // A cause equal to the exception itself also ends the walk.
        while (original.getCause() != null && original.getCause() != original) {
            original = original.getCause();
        }
        return original;
    }
}
