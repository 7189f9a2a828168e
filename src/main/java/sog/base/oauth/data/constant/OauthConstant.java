/*
 * Shared constants for the OAuth module: the Authorization header name, the wrong-password code
 * and message pair, and the authority string that UrlPermissionVoter.isAdmin treats as full
 * access.
 */
package sog.base.oauth.data.constant;

public interface OauthConstant {
    String AUTHORIZATION = "Authorization";


    CodeMessage PWD_INCORRENT = new CodeMessage("PWD_INCORRENT", "密码错误");
    String ADMIN_AUTHORITY = "ADMIN:*:*";


    /**
     * Immutable code and message pair; the private constructor means instances come only from the
     * constants here or from build.
     */
    public static class CodeMessage{
        private CodeMessage(final String code, final String message) {
            this.code = code;
            this.message = message;
        }
        private String code;
        private String message;

        public static CodeMessage build(final String code, final String message) {
            return new CodeMessage(code, message);
        }

        public String code(){
            return this.code;
        }
        public String message(){
            return this.message;
        }
    }




}
