/*
 * Holds one process-wide BainuApi, created lazily. init must run before getInstance, because
 * getInstance otherwise builds an unconfigured instance that a later init will not replace.
 */
package com.solranor.bainu;

import android.content.Context;

import com.solranor.bainu.impl.BainuApiImpl;

public class BainuApiFactory {

    private static BainuApi instance;

    public static void init(Context context, String appId){

        if(instance == null){
            instance = new BainuApiImpl(context, appId);
        }

    }

    public static BainuApi getInstance(){

        if(instance == null){
            instance = new BainuApiImpl();
        }
        return instance;
    }

}
