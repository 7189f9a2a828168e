/*
 * Unchecked exception carrying an optional error code and a message, which
 * Oauth2ResponseExceptionTranslator copies into its response body.
 */
package sog.base.oauth.exception;

public class Oauth2Exception extends RuntimeException{
    private static final long serialVersionUID = 1L;
    private String errorCode;
    private String errorMsg;

    /**
     * Leaves errorCode null, so the translated response carries a null code.
     */
    public Oauth2Exception(String errorMsg){
        super(errorMsg);
        this.errorMsg = errorMsg;
    }
    public Oauth2Exception(String errorCode, String errorMsg){
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The message is taken from the cause, which must not be null, and errorCode stays null.
     */
    public Oauth2Exception(Throwable throwable){
        super(throwable);
        this.errorMsg = throwable.getMessage();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
