/*
 * Robolectric tests of the read-only vertical views, VerticalTextView and VerticalRichTextView,
 * read back through the Marks Screen records. They check how text and emoji codes are split into
 * runs down one column, how links are coloured and highlighted on a tap, how rich text flows
 * around its empty inset, and how line spacing, text size and maxLine move or restyle the runs.
 * Positions are compared in pixels from the Marks, and link ranges in visible places, where an
 * emoji code counts as one.
 */
package com.solranor.advancedtextview;

import static com.solranor.advancedtextview.Screen.draw;
import static com.solranor.advancedtextview.Screen.find;
import static com.solranor.advancedtextview.Screen.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.solranor.emoji.EmojiCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VerticalTextViewTest {

    private final Activity activity = Screen.activity();

    @Test
    public void showsTextWithItsEmojiAndPassesClicksOn() throws Exception {
        VerticalTextView view = new VerticalTextView(activity);
        view.setTextColor(Color.BLACK);
        view.setText("ab[1f600]cd");
        final int[] clicks = new int[2];
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { clicks[0]++; }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) { clicks[1]++; return true; }
        });
        show(view, 100, 300);

        List<Screen.Mark> marks = draw(view);
        // Three marks: the emoji code between the words becomes a bitmap that splits the text into
        // two runs.
        assertEquals(3, marks.size());
        assertEquals("ab", marks.get(0).what);
        assertEquals(Color.BLACK, marks.get(0).color);
        // assertSame proves the very bitmap EmojiCache holds for the code is drawn.
        assertSame(EmojiCache.getInstance(activity).getBitmap(activity, "[1f600]"), marks.get(1).bitmap);
        assertEquals("cd", marks.get(2).what);
        // one column, running down: "ab", the emoji, "cd"
        assertTrue(marks.get(0).at.bottom <= marks.get(1).at.top && marks.get(1).at.bottom <= marks.get(2).at.top);

        Screen.tap(view, 20, 20);
        assertEquals(1, clicks[0]);
        // The long press counts only as a long click: clicks[0] stays at 1 while clicks[1] reaches
        // 1.
        Screen.longPress(view, 20, 20);
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
    }

    @Test
    public void linksShowInTheLinkColourAndATapHighlightsOne() throws Exception {
        VerticalTextView view = new VerticalTextView(activity);
        view.setTextColor(Color.BLACK);
        view.setCheckLink(true);
        view.setText("[1f600] http://example.com ok");
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { }
        });
        show(view, 100, 400);

        assertEquals("[1f600] http://example.com ok", view.getText().toString());
        Screen.Mark link = find(draw(view), "http://example.com");
        assertNotNull(link);
        assertEquals(Color.parseColor("#4454b4"), link.color);
        assertEquals(Color.BLACK, find(draw(view), " ok").color);
        assertNull(view.layout.getHighlight());

        // the emoji and the space count as two visible places before the link
        Screen.tap(view, link.at.left + 5, (link.at.top + link.at.bottom) / 2);
        TextLinks.OffsetRange range = view.layout.getHighlight();
        assertEquals(2, range.start);
        // The range is 2 to 20: the emoji and the space are places 0 and 1, and the 18-character
        // link follows them.
        assertEquals(20, range.end);
        // The tapped link's highlight is drawn as a rect.
        assertNotNull(find(draw(view), "rect"));
    }

    @Test
    public void richTextRunsAroundItsInset() throws Exception {
        VerticalRichTextView view = new VerticalRichTextView(activity);
        view.setTextColor(Color.BLACK);
        view.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen");
        view.setMaxDrawableSize(120);
        show(view, 400, 200);

        // The inset must have a size, or the checks below would hold trivially.
        Rect inset = view.getEmptyRect();
        assertTrue(inset.width() > 0 && inset.height() > 0);
        List<Screen.Mark> marks = draw(view);
        // The placeholder is drawn last, as a light grey rect lying exactly over the inset.
        Screen.Mark placeholder = marks.get(marks.size() - 1);
        assertEquals(new android.graphics.RectF(inset), placeholder.at);
        assertEquals(Color.LTGRAY, placeholder.color);
        int beside = 0, after = 0;
        for (Screen.Mark mark : marks) {
            if (mark.what.equals("rect")) continue;
            // Runs starting left of the inset's right edge must lie below it; runs past it start
            // at the top.
            if (mark.at.left < inset.right) {
                assertTrue(mark.at.top >= inset.bottom);
                beside++;
            } else {
                assertEquals(0, mark.at.top, 0);
                after++;
            }
        }
        // Counts above zero on both sides show the text actually wraps through both regions.
        assertTrue(beside > 0 && after > 0);
    }

    @Test
    public void linesFollowTheirFontSizeAndCount() throws Exception {
        VerticalTextView view = new VerticalTextView(activity);
        view.setCheckLink(true);
        view.setText("one two three example.com");
        view.setAlign(0x10);
        show(view, 300, 250);
        // the view's font (set in place of the default one) brings its own line height
        List<Screen.Mark> marks = draw(view);
        Paint.FontMetricsInt metrics = view.getTextPaint().getFontMetricsInt();
        // The distance between the first two runs' left edges equals the font's full top-to-bottom
        // height.
        assertEquals(Math.abs(metrics.top) + metrics.bottom, marks.get(1).at.left - marks.get(0).at.left, 0);
        // a maxLine above the line count leaves the centred lines where they were
        view.setMaxLine(9);
        Screen.idle(0);
        assertEquals(marks.get(0).at.left, draw(view).get(0).at.left, 0);

        // a new size reaches the link too
        view.setTextSize(24);
        Screen.idle(0);
        assertEquals(24, find(draw(view), "example.com").size, 0);

        // a read-only view takes a selection end too
        view.setSelectionEnd(2);
        assertEquals(2, view.getSelectionEnd());
    }

    @Test
    public void aLinkOnALaterSpacedLineHighlightsOverTheBackground() throws Exception {
        VerticalTextView view = new VerticalTextView(activity);
        view.setCheckLink(true);
        view.setText("one two three example.com");
        view.setLineSpace(40);
        view.setTextBackgroundColor(Color.YELLOW);
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { }
        });
        show(view, 300, 250);

        Screen.Mark link = find(draw(view), "example.com");
        Screen.tap(view, link.at.left + 5, link.at.top + 5);
        // "one two three " is 14 characters, so the link starts at 14.
        assertEquals(14, view.layout.getHighlight().start);
        // the highlight lies on the link's line, drawn after the background
        List<Screen.Mark> marks = draw(view);
        // Keeps the last index of each colour: the yellow background rects and the grey highlight.
        int lastBackground = -1, highlight = -1;
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).color == Color.YELLOW) lastBackground = i;
            if (marks.get(i).color == Color.parseColor("#55666666")) highlight = i;
        }
        // The highlight's left plus the descent equals the link run's left, so it sits on the
        // link's line despite the 40 px spacing.
        assertEquals(link.at.left, marks.get(highlight).at.left + view.layout.getDescent(), 0);
        // Drawn after the last background rect, so the background doesn't cover it.
        assertTrue(highlight > lastBackground);
    }
}
