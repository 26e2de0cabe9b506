/*
 * Holds two parallel tables of sticker drawables grouped in rows: resource ids for display and the
 * matching resource names as strings. Both have the same shape, seven rows of nine entries except
 * the last, which has six, 60 in all. drawableNames[r][c] names drawableIds[r][c].
 */
package com.solranor.keyboard.data;

import com.solranor.R;

public class StickerResources {

    /**
     * Row r, column c holds "st00" followed by 101 + 9r + c. For example, [1][0] is st00110 and
     * [6][5] is st00160. Code walking the rows must use each row's own length, since the last row
     * is shorter. final fixes only the outer reference; elements can still be assigned.
     */
    public final static int[][] drawableIds = {
            {
                    R.drawable.st00101, R.drawable.st00102, R.drawable.st00103,
                    R.drawable.st00104, R.drawable.st00105, R.drawable.st00106,
                    R.drawable.st00107, R.drawable.st00108, R.drawable.st00109,
            },
            {
                    R.drawable.st00110, R.drawable.st00111, R.drawable.st00112,
                    R.drawable.st00113, R.drawable.st00114, R.drawable.st00115,
                    R.drawable.st00116, R.drawable.st00117, R.drawable.st00118,
            },
            {
                    R.drawable.st00119, R.drawable.st00120, R.drawable.st00121,
                    R.drawable.st00122, R.drawable.st00123, R.drawable.st00124,
                    R.drawable.st00125, R.drawable.st00126, R.drawable.st00127,
            },
            {
                    R.drawable.st00128, R.drawable.st00129, R.drawable.st00130,
                    R.drawable.st00131, R.drawable.st00132, R.drawable.st00133,
                    R.drawable.st00134, R.drawable.st00135, R.drawable.st00136,
            },
            {
                    R.drawable.st00137, R.drawable.st00138, R.drawable.st00139,
                    R.drawable.st00140, R.drawable.st00141, R.drawable.st00142,
                    R.drawable.st00143, R.drawable.st00144, R.drawable.st00145,
            },
            {
                    R.drawable.st00146, R.drawable.st00147, R.drawable.st00148,
                    R.drawable.st00149, R.drawable.st00150, R.drawable.st00151,
                    R.drawable.st00152, R.drawable.st00153, R.drawable.st00154,
            },
            {
                    R.drawable.st00155, R.drawable.st00156, R.drawable.st00157,
                    R.drawable.st00158, R.drawable.st00159, R.drawable.st00160,
            }
    };

    /**
     * Must keep the same shape and order as drawableIds; a new sticker goes at the same position
     * in both tables.
     */
    public final static String[][] drawableNames = {
            {
                    "st00101", "st00102", "st00103", "st00104", "st00105",
                    "st00106", "st00107", "st00108", "st00109",
            },
            {
                    "st00110", "st00111", "st00112", "st00113", "st00114",
                    "st00115", "st00116", "st00117", "st00118",
            },
            {
                    "st00119", "st00120", "st00121", "st00122", "st00123",
                    "st00124", "st00125", "st00126", "st00127",
            },
            {
                    "st00128", "st00129", "st00130", "st00131", "st00132",
                    "st00133", "st00134", "st00135", "st00136",
            },
            {
                    "st00137", "st00138", "st00139", "st00140", "st00141",
                    "st00142", "st00143", "st00144", "st00145",
            },
            {
                    "st00146", "st00147", "st00148", "st00149", "st00150",
                    "st00151", "st00152", "st00153", "st00154",
            },
            {
                    "st00155", "st00156", "st00157", "st00158", "st00159",
                    "st00160",
            }
    };
}
