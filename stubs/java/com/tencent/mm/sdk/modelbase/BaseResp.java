// Stand-in for the WeChat SDK's BaseResp (not served by any registry): WeChat's answer, with the
// command type it answers (5 = pay) and its error code (0 = done).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;

    private final int type;

    /**
     * Unlike the SDK's abstract BaseResp, the type is passed in here.
     */
    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
