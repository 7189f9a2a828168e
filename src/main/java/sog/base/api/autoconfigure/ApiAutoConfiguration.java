/*
 * An empty Spring configuration class that defines no beans.
 */
package sog.base.api.autoconfigure;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ApiAutoConfiguration {

}
