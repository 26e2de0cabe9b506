/*
 * Result hook for HttpRequester: the body on HTTP 200, otherwise no detail.
 */
package com.solranor.bainu.http;

public interface HttpCallback {

    void onSuccess(String result);
    void onError();

}
