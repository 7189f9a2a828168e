package sog.base.oauth.config;

import java.util.List;

/**
 *  服务内默认允许访问的URL, 由资源服务配置类加载进入缓存中
 *
 */
public interface PermitURLConfiguration {

    /**
     * 获取项目中默认允许访问的URL地址
     */
    List<String> getPermitUrls();
}
