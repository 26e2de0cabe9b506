/*
 * Callback contract for a tap and for a long press on one link, each handed that link's
 * OffsetRange.
 */
package com.solranor.advancedtextview;

/**
 * Handling of taps on the links of a VerticalTextView.
 */
public class LinkHandler {

    public interface LinkClickListener {
        void onLinkClick(TextLinks.OffsetRange range);

        void onLinkLongPress(TextLinks.OffsetRange range);
    }
}
