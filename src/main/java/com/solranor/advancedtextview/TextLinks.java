/*
 * Finds web addresses in a string with Patterns.WEB_URL and records each match as a start/end pair
 * beside the unchanged text. Callers check hasLinks, then map a touched character index to its
 * link with findRangeAt.
 */
package com.solranor.advancedtextview;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * The web links found in a text. The text itself is the plain text, and every range is a link in
 * it, end exclusive, in ascending order.
 */
public class TextLinks {

    private String plainText;
    private ArrayList<OffsetRange> ranges = new ArrayList<>();

    public static TextLinks parse(String text) {
        TextLinks links = new TextLinks();
        links.plainText = text;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        // find scans left to right and never returns overlapping matches, which keeps the ranges
        // ascending; text with no address leaves the list empty.
        while (matcher.find()) {
            links.ranges.add(new OffsetRange(matcher.start(), matcher.end()));
        }
        return links;
    }

    public String getPlainText() {
        return plainText;
    }

    public ArrayList<OffsetRange> getRanges() {
        return ranges;
    }

    public void setRanges(ArrayList<OffsetRange> ranges) {
        this.ranges = ranges;
    }

    /**
     * The link holding the given index, or null.
     */
    public OffsetRange findRangeAt(int index) {
        // Linear scan; because end is exclusive, a range (4, 10) holds indexes 4 through 9, and
        // index 10 returns null.
        for (OffsetRange range : ranges) {
            if (index >= range.start && index < range.end) {
                return range;
            }
        }
        return null;
    }

    public boolean hasLinks() {
        return !ranges.isEmpty();
    }

    public static class OffsetRange {
        public int start;
        public int end;

        public OffsetRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
