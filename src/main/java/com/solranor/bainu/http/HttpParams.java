/*
 * Collects a target URL and string key-value pairs, and joins the pairs into a query-style byte
 * body for HttpRequester.
 */
package com.solranor.bainu.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpParams {

    private String url;
    private Map<String, String> params;

    public HttpParams(){
        params = new HashMap<>();
    }

    /**
     * Empty or null keys are dropped and a null value becomes an empty string; a repeated key
     * replaces the earlier value.
     */
    public void put(String key, String value){
        if(!TextUtils.isEmpty(key)){
            if(value == null){
                value = "";
            }
            params.put(key, value);
        }
    }

    /**
     * Joins pairs as key=value with '&' between them, in HashMap order and unescaped; for example,
     * {a=1, b=2} may give a=1&b=2. It returns null when there are no pairs, which HttpRequester
     * uses to skip writing a body.
     */
    public byte[] encode(){
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if(index == 0){
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }else{
                sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
            index++;
        }
        return sb.length() > 0 ? sb.toString().getBytes() : null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
