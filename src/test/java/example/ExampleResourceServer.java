package example;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;

import sog.base.oauth.config.AbstractResourceServerConfiguration;

@Configuration
@EnableResourceServer
public class ExampleResourceServer extends AbstractResourceServerConfiguration {

    @Override
    protected List<String> getDefaultPermitUrls() {
        // Paths reachable without a token; they are cached in Redis and still honoured when the
        // key is gone.
        List<String> permitUrls = new ArrayList<>();
        permitUrls.add("/public/**");
        return permitUrls;
    }
}
