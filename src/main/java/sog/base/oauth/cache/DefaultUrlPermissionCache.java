/*
 * Stores the list of openly permitted URLs in Redis under a key made from the cache prefix and the
 * spring.application.name property, and reads it back. When the cached list is missing or empty,
 * it falls back to the configured permit list.
 */
package sog.base.oauth.cache;

import java.util.List;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;

import sog.base.oauth.config.PermitURLConfiguration;
import sog.fun.redis.RedisClient;

/**
 * 通过URL的请求权限，默认都缓存到Redis中，KEY格式为：PERMIT_URL:当前项目名称
 */
@Slf4j
public class DefaultUrlPermissionCache implements UrlPermissionCache{

    @Resource
    private RedisClient redisClient;

    @Resource
    private Environment environment;

    @Resource
    private PermitURLConfiguration permitURLConfiguration;

    @Override
    public void addDefaultUrlPermissionsToCache(List<String> permitUrls) {
        // An unset spring.application.name gives null, so the key becomes PERMIT_URL:null.
        String key = CACHE_DEFAULT_URL_PERMISSIONS +
                ":" + environment.getProperty("spring.application.name");
        log.info(">>>>>>将项目中配置的默认的URL权限从缓存中清空......");
        // Deleting first makes the set below replace any list left from an earlier start of the
        // same application.
        redisClient.del(key);
        log.info(">>>>>>将项目中配置的默认的URL权限放入缓存中......");
        redisClient.set(key, permitUrls, -1);
    }

    @Override
    public List<String> getDefaultUrlPermissionsFromCache() {
        String key = CACHE_DEFAULT_URL_PERMISSIONS +
                ":" + environment.getProperty("spring.application.name");
        //获取缓存中的默认配置的URL列表
        List<String> list = redisClient.getList(key);
        if(list == null || list.isEmpty()){
            log.info("缓存中默认开放的URL为空,重新获取");
            list = permitURLConfiguration.getPermitUrls();
        }
        return list;
    }

    @Override
    public List<String> getUrlPermissionsFromDB() {
        return null;
    }
}
