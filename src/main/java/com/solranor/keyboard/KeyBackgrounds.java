/*
 * Picks the drawable resource for a special key type, choosing its dark or light variant by theme.
 * Nine style ids count as dark and every other style gets the light variant. Types 1 to 5 select
 * shift, delete, setting, smile and the plain key, and any other type returns 0.
 */
package com.solranor.keyboard;

import com.solranor.R;

public class KeyBackgrounds {
    public static int getKeyDrawable(int styleId, int keyType) {
        int keyDrawable = 0;

        boolean isDark = styleId == R.style.KeyboardBlack || styleId == R.style.KeyboardDark ||
                styleId == R.style.KeyboardLightGreen || styleId == R.style.KeyboardGreen ||
                styleId == R.style.KeyboardPurple || styleId == R.style.KeyboardRed ||
                styleId == R.style.KeyboardBlue || styleId == R.style.KeyboardWood ||
                styleId == R.style.KeyboardDefault;

        // For example, KeyboardWood with type 2 yields sym_key_delete_dark, while KeyboardPink
        // with type 5 yields sym_key_key_light.
        switch (keyType) {
            case 1:
                keyDrawable = shiftDrawable(isDark);
                break;
            case 2:
                keyDrawable = deleteDrawable(isDark);
                break;
            case 3:
                keyDrawable = settingDrawable(isDark);
                break;
            case 4:
                keyDrawable = smileDrawable(isDark);
                break;
            case 5:
                keyDrawable = keyDrawable(isDark);
                break;
        }

        return keyDrawable;
    }

    private static int keyDrawable(boolean isDark) {
        return isDark ? R.drawable.sym_key_key_dark : R.drawable.sym_key_key_light;
    }

    private static int shiftDrawable(boolean isDark) {
        return isDark ? R.drawable.sym_key_shift_dark : R.drawable.sym_key_shift_light;
    }

    private static int deleteDrawable(boolean isDark) {
        return isDark ? R.drawable.sym_key_delete_dark : R.drawable.sym_key_delete_light;
    }

    private static int smileDrawable(boolean isDark) {
        return isDark ? R.drawable.sym_key_smile_dark : R.drawable.sym_key_smile_light;
    }

    private static int settingDrawable(boolean isDark) {
        return isDark ? R.drawable.sym_key_setting_dark : R.drawable.sym_key_setting_light;
    }
}
