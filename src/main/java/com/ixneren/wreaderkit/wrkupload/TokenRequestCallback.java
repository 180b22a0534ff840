package com.ixneren.wreaderkit.wrkupload;

/**
 * WRKServiceMgr.requestTokenWithCallback 的结果，在主线程回调
 */
public interface TokenRequestCallback {

    /**
     * @param isSuccess 有未过期的 token 时为 true
     * @param token     当前的 token（可能为空串）
     */
    void requestTokenResult(boolean isSuccess, String token);
}
