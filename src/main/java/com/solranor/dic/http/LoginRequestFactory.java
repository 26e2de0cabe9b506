/*
 * Builds the phone-login request with the phone as text, hashedPassword as given, a fixed device
 * value "1" and the app's version from VersionUtils, and supplies the agreement page address.
 */
package com.solranor.dic.http;

import android.content.Context;

import com.solranor.dic.utils.VersionUtils;

import org.xutils.http.RequestParams;

/**
 * 手机号登录的请求和用户协议地址.
 */
public class LoginRequestFactory {

    public static RequestParams buildLoginParams(Context context, Long phone, String hashedPassword) {
        RequestParams params = new RequestParams("http://dictionary.example/service/oauth2/login");
        // phone is boxed, so a null one is sent as the text "null".
        params.addParameter("phone", String.valueOf(phone));
        params.addParameter("password", hashedPassword);
        params.addParameter("device", "1");
        params.addParameter("version", VersionUtils.getAppVersionName());
        return params;
    }

    public static String getProtocolUrl() {
        return "http://dictionary.example/protocol.html";
    }
}
