/*
 * Loads one of twelve fonts from the app's asset folder "fonts", chosen by a number from 1 to 12
 * that createTypeface maps to an asset path. Any other number, including 0 and negatives, falls
 * through the switch to the first path, the same as 1. getFontIndex reports the stored index,
 * treating 0 as unset and returning 1 for it.
 */
package com.solranor.advancedtextview;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    /**
     * Private and only read in this class, so it keeps its initial 0 and getFontIndex returns 1.
     */
    private static int fontIndex = 0;
    private static final String FONTS_FOLDER = "fonts";

    private static final String QAGAN = FONTS_FOLDER + "/qagan";
    private static final String HARA = FONTS_FOLDER + "/hara";
    private static final String MODON = FONTS_FOLDER + "/modon";
    private static final String HULSON = FONTS_FOLDER + "/hulson";
    private static final String UZUG = FONTS_FOLDER + "/uzug";
    private static final String HAWANG = FONTS_FOLDER + "/hawang";
    private static final String SQIN = FONTS_FOLDER + "/sqin";
    private static final String AMGLANG = FONTS_FOLDER + "/amglang";
    private static final String QIMED = FONTS_FOLDER + "/qimed";
    private static final String NARIN = FONTS_FOLDER + "/narin";
    private static final String LONGDUB = FONTS_FOLDER + "/longdub";
    private static final String TURAI = FONTS_FOLDER + "/turai";

    /**
     * Each call builds a new Typeface from the asset, and no result is cached here.
     */
    public static Typeface createTypeface(Context context, int index) {
        String item = QAGAN;
        switch (index) {
            case 1:
                item = QAGAN;
                break;
            case 2:
                item = HARA;
                break;
            case 3:
                item = MODON;
                break;
            case 4:
                item = HULSON;
                break;
            case 5:
                item = UZUG;
                break;
            case 6:
                item = HAWANG;
                break;
            case 7:
                item = SQIN;
                break;
            case 8:
                item = AMGLANG;
                break;
            case 9:
                item = QIMED;
                break;
            case 10:
                item = NARIN;
                break;
            case 11:
                item = LONGDUB;
                break;
            case 12:
                item = TURAI;
                break;
        }

        return Typeface.createFromAsset(context.getAssets(), item);
    }

    public static int getFontIndex() {
        if (fontIndex == 0) {
            return 1;
        } else {
            return fontIndex;
        }
    }
}
