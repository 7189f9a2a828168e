/*
 * Boots the example service and drives it over MockMvc. Each test first obtains password-grant
 * tokens, then checks method rules, refusals of anonymous and invalid tokens, the current-user
 * endpoint, the permit list held in Redis, and the error bodies of the token endpoint. The Redis
 * test reads and deletes PERMIT_URL:example, so a reachable Redis is needed.
 */
package example;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Base64;

import javax.annotation.Resource;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Each job once, through HTTP, as the README's curl calls go.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {

    @Resource
    private MockMvc mockMvc;

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Password grant against the token endpoint, authenticating as client "example" with HTTP
     * Basic credentials that match the in-memory client registration. The response is returned
     * unchecked so that callers can assert on error bodies too.
     */
    private ResultActions token(String username, String password) throws Exception {
        return mockMvc.perform(post("/oauth/token")
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("example:secret".getBytes()))
                .param("grant_type", "password").param("username", username).param("password", password));
    }

    private String bearer(String username) throws Exception {
        // Every test user's password is 123456, and the access_token from the body becomes the
        // Bearer header value.
        String body = token(username, "123456").andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return "Bearer " + JSON.parseObject(body).getString("access_token");
    }

    @Test
    void apiMethodPreAuthorizeGrantsRefusesAndLetsAdminPass() throws Exception {
        String alice = bearer("alice");
        mockMvc.perform(get("/users").header("Authorization", alice))
                .andExpect(status().isOk()).andExpect(jsonPath("$", hasItem("alice")));
        // The user "alice" holds only user:list, so the rule hasAuthority('user:delete') refuses
        // her with 403.
        mockMvc.perform(delete("/users/1").header("Authorization", alice)).andExpect(status().isForbidden());
        // The user "admin" holds no user:delete, only the admin constant, yet the test expects
        // 200, so that authority passes this rule.
        mockMvc.perform(delete("/users/1").header("Authorization", bearer("admin"))).andExpect(status().isOk());
    }

    @Test
    void anonymousReachesOnlyPermitUrlsAndBadTokensAreRefused() throws Exception {
        mockMvc.perform(get("/public/ping")).andExpect(status().isOk());
        mockMvc.perform(get("/users").accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isUnauthorized()).andExpect(jsonPath("$.code").value("UNAUTHORIZED"));
        // A token the server never issued gets 401 with INVALID_TOKEN instead.
        mockMvc.perform(get("/users").header("Authorization", "Bearer nope"))
                .andExpect(status().isUnauthorized()).andExpect(jsonPath("$.code").value("INVALID_TOKEN"));
    }

    @Test
    void meReturnsTheLoginUser() throws Exception {
        // /me returns the SogLoginUser that the user details service built for "alice", with
        // status "1".
        mockMvc.perform(get("/me").header("Authorization", bearer("alice")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.userName").value("alice"))
                .andExpect(jsonPath("$.status").value("1"));
    }

    @Test
    void permitUrlsAreCachedInRedisAndFallBackWhenTheKeyIsGone() throws Exception {
        // Startup is expected to have stored the permit list as a JSON array under
        // PERMIT_URL:example.
        assertTrue(stringRedisTemplate.opsForValue().get("PERMIT_URL:example").contains("\"/public/**\""));
        stringRedisTemplate.delete("PERMIT_URL:example");
        // With the key deleted the permit URL must still be reachable, so the permit check has to
        // fall back to the configured defaults.
        mockMvc.perform(get("/public/ping")).andExpect(status().isOk());
    }

    @Test
    void tokenEndpointErrorsComeBackAsResultData() throws Exception {
        // A wrong password comes back as a ResultData-shaped body with code PWD_INCORRENT.
        token("alice", "wrong").andExpect(jsonPath("$.code").value("PWD_INCORRENT"));
        // isLocked 1 on the user "locked" yields the lock message, not a token.
        token("locked", "123456").andExpect(jsonPath("$.message").value("账号已被锁定"));
        // The Oauth2Exception thrown for an unknown name keeps its own code in the response.
        token("nobody", "123456").andExpect(jsonPath("$.code").value("USER_NOT_FOUND"));
    }
}
