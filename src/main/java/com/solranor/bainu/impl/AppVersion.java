/*
 * Reports the fixed version code sent with every share request.
 */
package com.solranor.bainu.impl;

public class AppVersion {

    public static int getVersionCode(){
        return 1;
    }

}
