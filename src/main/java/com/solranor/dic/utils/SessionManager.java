/*
 * Parses the login response body with fastjson into an Account, flags it current and saves it
 * through AccountDao; a body that parses to null saves nothing.
 */
package com.solranor.dic.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.bean.Account;

/**
 * 保存登录结果: 返回的账号存为当前账号 (同 LoginHelper).
 */
public class SessionManager {

    public void saveLoginResult(Context context, int code, String body) {
        Account account = JSON.parseObject(body, Account.class);
        if (account != null) {
            account.setIsCurrent(true);
            new AccountDao().saveAccount(account);
        }
    }
}
