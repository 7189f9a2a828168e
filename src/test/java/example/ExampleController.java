/*
 * Endpoints of the example service, declared with @ApiMethod so that one annotation gives the
 * route and, where present, the preAuthorize rule read by the custom metadata source.
 */
package example;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import sog.base.api.annotation.ApiMethod;
import sog.base.oauth.service.LoginUserService;

@RestController
public class ExampleController {

    @Resource
    private LoginUserService loginUserService;

    @ApiMethod(method = RequestMethod.GET, path = "/users", preAuthorize = "hasAuthority('user:list')")
    public List<String> users() {
        return Arrays.asList("alice", "admin");
    }

    @ApiMethod(method = RequestMethod.DELETE, path = "/users/{id}", preAuthorize = "hasAuthority('user:delete')")
    public String deleteUser(@PathVariable String id) {
        return id;
    }

    /**
     * Has no preAuthorize, so any authenticated caller may read their own profile.
     */
    @ApiMethod(method = RequestMethod.GET, path = "/me")
    public Object me() {
        return loginUserService.getLoginUser();
    }

    @ApiMethod(method = RequestMethod.GET, path = "/public/ping")
    public String ping() {
        return "pong";
    }
}
