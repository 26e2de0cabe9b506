// Stand-in for the obfuscated analytics class com.d.b.b_2 (not served by any registry): the calls
// the app makes, doing nothing, so nothing leaves the device.
package com.d.b;

public class b_2 {

    public static void a(boolean enabled) {
    }

    public static void a(String page) {
    }

    public static void b(boolean enabled) {
    }

    public static void b(String page) {
    }

    public static void c(String userId) {
    }
}
