/*
 * Carries the content, scene, request type and callback for one share. BainuApiImpl reads scene
 * and requestType directly, and the callback only receives errors from the result broadcast.
 */
package com.solranor.bainu;

public class ShareRequest {

    public interface ShareCallback{

        void onError(int errorType, String errorMessage);

    }

    private ShareCallback callback;

    public ShareContent content;

    // must be 0, 1 or 2
    public int scene = -1;

    // true - request without share content
    public boolean requestType = false;

    public ShareRequest(){

    }

    public void setCallback(ShareCallback callback){
        this.callback = callback;
    }

    public ShareCallback getCallback(){
        return callback;
    }

}
