/*
 * Converts between stored theme names and style resource ids. getStyleId maps each known name to
 * its style and any other name to KeyboardDefault. getStyleName maps back using the same strings,
 * so each listed style survives a round trip through its name.
 */
package com.solranor.keyboard;

import com.solranor.R;

public class KeyboardStyles {
    public static int getStyleId(String styleString){
        int theme;

        // A switch on a String compares with equals, so matching is exact and case-sensitive, and
        // a null name throws NullPointerException.
        switch (styleString) {
            case "KeyboardBlack":
                theme = R.style.KeyboardBlack;
                break;
            case "KeyboardBlue":
                theme = R.style.KeyboardBlue;
                break;
            case "KeyboardDark":
                theme = R.style.KeyboardDark;
                break;
            case "KeyboardBlueGray":
                theme = R.style.KeyboardBlueGray;
                break;
            case "KeyboardLightBlue":
                theme = R.style.KeyboardLightBlue;
                break;
            case "KeyboardLightGray":
                theme = R.style.KeyboardLightGray;
                break;
            // This string must match the KeyboardLightGreen string in getStyleName character for
            // character, including its trailing space, or the round trip returns KeyboardDefault.
            case "KeyboardLightGreen ":
                theme = R.style.KeyboardLightGreen;
                break;
            case "KeyboardGreen":
                theme = R.style.KeyboardGreen;
                break;
            case "KeyboardPurple":
                theme = R.style.KeyboardPurple;
                break;
            case "KeyboardRed":
                theme = R.style.KeyboardRed;
                break;
            case "KeyboardWood":
                theme = R.style.KeyboardWood;
                break;
            case "KeyboardPink":
                theme = R.style.KeyboardPink;
                break;
            default:
                theme = R.style.KeyboardDefault;
                break;
        }

        return theme;
    }

    public static String getStyleName(int styleId) {
        // Checked in order; any id not listed, KeyboardDefault included, yields "KeyboardDefault",
        // which getStyleId maps back to KeyboardDefault.
        return styleId == R.style.KeyboardBlack ? "KeyboardBlack" :
                styleId == R.style.KeyboardBlue ? "KeyboardBlue" :
                        styleId == R.style.KeyboardDark ? "KeyboardDark" :
                                styleId == R.style.KeyboardBlueGray ? "KeyboardBlueGray" :
                                        styleId == R.style.KeyboardLightBlue ? "KeyboardLightBlue" :
                                                styleId == R.style.KeyboardLightGray ? "KeyboardLightGray" :
                                                        styleId == R.style.KeyboardLightGreen ? "KeyboardLightGreen " :
                                                                styleId == R.style.KeyboardGreen ? "KeyboardGreen" :
                                                                        styleId == R.style.KeyboardPurple ? "KeyboardPurple" :
                                                                                styleId == R.style.KeyboardRed ? "KeyboardRed" :
                                                                                        styleId == R.style.KeyboardWood ? "KeyboardWood" :
                                                                                                styleId == R.style.KeyboardPink ? "KeyboardPink" :
                                                                                                        "KeyboardDefault";
    }
}
