/*
 * Process-wide mutable counters that start at zero, with no synchronization on access.
 */
package com.solranor.dic;

public class AppState {

    public static int unreadPushCount = 0;

    public static int newVersionCount = 0;

}
