/*
 * Response body holding a code and a message; build is a static shortcut for the two-argument
 * constructor.
 */
package sog.base.commons;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 统一返回模型: code 与 message
 */
@Data
@AllArgsConstructor
public class ResultData {

    private String code;

    private String message;

    public static ResultData build(String code, String message) {
        return new ResultData(code, message);
    }
}
