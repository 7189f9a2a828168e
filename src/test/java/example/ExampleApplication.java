package example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

import sog.fun.redis.RedisClient;

/**
 * The host service: a Spring Boot service that adds this library, as a user of it would.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public RedisClient redisClient() {
        // The host registers the RedisClient bean that the library's Redis calls go through.
        return new RedisClient();
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // Compares passwords as plain text, so the unencoded 123456 and the client secret match as
        // written.
        return NoOpPasswordEncoder.getInstance();
    }
}
