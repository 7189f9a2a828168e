/*
 * Turns exceptions raised during OAuth2 token handling into responses whose body is a ResultData
 * code and message pair. The HTTP status always comes from Spring's default translator. Only the
 * body is chosen here, by this order: the module's own Oauth2Exception, then bad credentials, then
 * a default path that localizes known account-status messages.
 */
package sog.base.oauth.handler;

import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;
import org.springframework.security.oauth2.provider.error.DefaultWebResponseExceptionTranslator;
import org.springframework.security.oauth2.provider.error.WebResponseExceptionTranslator;

import sog.base.commons.ResultData;
import sog.base.commons.util.ExceptionUtils;
import sog.base.oauth.data.constant.OauthConstant;
import sog.base.oauth.exception.Oauth2Exception;

public class Oauth2ResponseExceptionTranslator implements WebResponseExceptionTranslator{
    @Override public ResponseEntity<OAuth2Exception> translate(Exception e) throws Exception {

        // Run first so each branch can reuse its HTTP status, and the last branch can reuse its
        // OAuth2 error code and message.
        ResponseEntity<OAuth2Exception> responseEntity = new DefaultWebResponseExceptionTranslator().translate(e);

        // Tested against the throwable that ExceptionUtils.getOriginalEx returns rather than
        // against e itself, so an Oauth2Exception wrapped by the framework still gets its own code
        // and message.
        Throwable originalEx = ExceptionUtils.getOriginalEx(e);
        if (originalEx instanceof Oauth2Exception) {
            Oauth2Exception oauth2Exception = Oauth2Exception.class.cast(originalEx);

            //返回自定义的异常模型
            return new ResponseEntity(ResultData.build(oauth2Exception.getErrorCode(), oauth2Exception.getErrorMsg()), responseEntity.getStatusCode());
        }
        // username or password incorrect
        if(e.getMessage() != null && e.getMessage().contains("Bad credentials")){
            // A message containing "Bad credentials" is reported with the fixed wrong-password
            // code and message instead of the framework text.
            return new ResponseEntity(ResultData.build(OauthConstant.PWD_INCORRENT.code(), OauthConstant.PWD_INCORRENT.message()),
                responseEntity.getStatusCode());
        }

        // Each replace works on its own substring, so their order does not matter, and text that
        // matches none of them passes through unchanged.
        String message = responseEntity.getBody().getMessage();
        // For example, an OAuth2 error code of invalid_grant with the message "User is disabled"
        // becomes the body code INVALID_GRANT with the localized disabled-account text.
        message = message.replace("User account is locked", "账号已被锁定")
            .replace("User is disabled", "账号已被禁用")
            .replace("User account has expired", "账号已过期")
            .replace("User credentials have expired", "账号密码已过期");
        //返回自定义的异常模型
        return new ResponseEntity(ResultData.build(responseEntity.getBody().getOAuth2ErrorCode().toUpperCase(), message), responseEntity.getStatusCode());
    }
}
