package com.solranor.advancedtextview;

import android.content.ClipData;
import android.content.Context;
import android.text.ClipboardManager;

/**
 * Simplifies copying and pasting
 *
 */
public class ClipboardHelper {
    private static ClipboardHelper instance;
    private boolean legacyApi = false;
    private ClipboardManager clipboard;

    private ClipboardHelper(Context context) {
        // Only one instance exists. It is built on the first call, and contexts passed later are
        // not used.
        clipboard = (android.content.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        legacyApi = false;
    }

    public static ClipboardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardHelper(context);
        }

        return instance;
    }

    /**
     * Save text into clipboard
     */
    public void copyText(String copiedText) {
        if (legacyApi) {
            clipboard.setText(copiedText);
        } else {
            // The clip label is null; only the text is stored.
            ClipData clip = ClipData.newPlainText(null, copiedText);
            ((android.content.ClipboardManager) clipboard).setPrimaryClip(clip);
        }
    }

    /**
     * Returns the text currently in the clipboard.
     */
    public String pasteText() {
        if (legacyApi) {
            return clipboard.getText().toString();
        } else {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) clipboard;
            // Only the first item of the primary clip is read. No clip, or an item without text
            // (a link or an intent), gives "".
            ClipData primaryClip = clip.getPrimaryClip();
            if (primaryClip == null || primaryClip.getItemAt(0).getText() == null) {
                return "";
            }
            ClipData.Item item = primaryClip.getItemAt(0);

            return item.getText().toString();
        }
    }

    /**
     * Whether the clipboard currently holds content.
     */
    public boolean hasClip() {
        if (legacyApi) {
            return clipboard.hasText();
        } else {
            // This reports whether a primary clip exists, whatever kind of content it holds.
            return ((android.content.ClipboardManager) clipboard).hasPrimaryClip();
        }
    }
}
