/*
 * Loads the native ime library when the class is first initialised and offers one call that passes
 * an int array of codes to a native routine and turns the returned codes into a Java string.
 */
package com.solranor.keyboard;

// The Singleton pattern
public class ImeLibrary {
    private static ImeLibrary instance = null;

    static {
        System.loadLibrary("ime");
    }

    private ImeLibrary() {
    }

    public static ImeLibrary getInstance() {
        if (instance == null)
            instance = new ImeLibrary();
        return instance;
    }

    public String convert(int[] codes) {
        // codes must be non-null, because its length is read here and passed to the native side
        // alongside the array.
        return codesToString(NativeConvertFromStandardToPrivate(codes, codes.length));
    }

    private String codesToString(int[] codes) {
        String output = "";
        for (int code : codes) {
            // A code above 0xFFFF, such as 0x1F600, becomes its surrogate pair.
            output += new String(Character.toChars(code));
        }
        return output;
    }

    public native int[] NativeConvertFromStandardToPrivate(int[] codes, int length);
}
