/*
 * Binds server.servlet properties, so contextPath holds the configured context path or stays null
 * when none is set.
 */
package sog.base.commons.beans;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 服务配置, contextPath 取自 server.servlet.context-path
 */
@Data
@ConfigurationProperties(prefix = "server.servlet")
public class SogServerProperties {

    private String contextPath;
}
