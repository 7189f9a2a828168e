/*
 * Identity and account state of the signed-in user; the tests expect status "0" to disable the
 * account and isLocked 1 to lock it.
 */
package sog.base.oauth.data;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class SogLoginUser implements BaseLoginUser {

    private String userId;

    private String realName;

    private String userName;

    /**
     * 是否锁定, 0 为未锁定
     */
    private Integer isLocked;

    /**
     * 状态, "1" 为启用
     */
    private String status;
}
