/*
 * Runs one HTTP call per request on a new thread and returns the outcome through a Handler created
 * on the calling thread. The worker reads the whole response into one string and posts message 1
 * with it, or message 0 on a non-200 status or any exception. The Handler then calls onSuccess or
 * onError. One shared instance is exposed, and it keeps no state between calls.
 */
package com.solranor.bainu.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequester {

    private static HttpRequester instance = new HttpRequester();
    private HttpRequester(){}

    public static HttpRequester getInstance() {
        return instance;
    }

    public void request(final HttpParams params, final HttpCallback callback){

        // With no callback nothing is sent at all, so a callback is required for the request to
        // run.
        if(callback != null){

            if(params == null || TextUtils.isEmpty(params.getUrl())){
                callback.onError();
                return;
            }

            // Built on the caller's thread, so that thread needs a Looper, as the main thread has;
            // the callbacks run there and not on the worker.
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(msg.what == 1){
                        Bundle data = msg.getData();
                        callback.onSuccess(data.getString("result"));
                    }else{
                        callback.onError();
                    }
                    return false;
                }
            });
            new Thread(){
                public void run() {
                    try{
                        URL url = new URL(params.getUrl());
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("GET");
                        // encode() builds the body string again on each call; a null result means
                        // no body is written and setDoOutput is never set.
                        if(params.encode() != null){
                            conn.setDoOutput(true);
                            OutputStream os = conn.getOutputStream();
                            os.write(params.encode());
                        }

                        if(conn.getResponseCode() == 200){
                            InputStream is = conn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            String line = "";
                            String response = "";
                            // readLine strips line breaks, so a multi-line body arrives joined
                            // with no separators.
                            while((line = reader.readLine()) != null){
                                response = response + line;
                            }
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("result", response);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            return;
                        }
                        // Any status other than 200 ends in onError, with no status or body passed
                        // on.
                        handler.sendEmptyMessage(0);
                    }catch(Exception e){
                        handler.sendEmptyMessage(0);
                    }
                };
            }.start();
        }

    }
}
