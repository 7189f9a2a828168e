package sog.base.oauth.cache;

import java.util.List;

/**
 * 缓存URL权限，规则如下：
 * 默认所有用户都有权访问的地址全部放入REDIS中，KEY格式为CACHE_DEFAULT_URL_PERMISSIONS + ":"+当前项目名称,VALUE为List集合，存放可以开放的URL地址
 *
 */
public interface UrlPermissionCache {

    /**
     * 默认所有用户都可以访问的URL地址在缓存中的前缀
     */
    String CACHE_DEFAULT_URL_PERMISSIONS = "PERMIT_URL";

    /**
     * 清空缓存中的默认访问URL后重新放入
     */
    void addDefaultUrlPermissionsToCache(List<String> permitUrls);

    /**
     * 从缓存中获取默认允许访问的地址
     */
    List<String> getDefaultUrlPermissionsFromCache();

    /**
     * 从DB中获取所有的URL权限列表
     */
    List<String> getUrlPermissionsFromDB();

}
