/*
 * Robolectric tests of VerticalEditText: each builds an editor, drives it through its typing
 * methods, the long-press TextMenu and touches, and checks the text, the selection offsets and the
 * Marks Screen.draw records. Offsets count visible places, where an emoji code such as [1f600]
 * counts as one, so in "ab[1f600]x" the caret after x stands at 4. The clipboard and popups come
 * from Robolectric's shadows, and latestPopup reads the newest PopupWindow shown.
 */
package com.solranor.advancedtextview;

import static com.solranor.advancedtextview.Screen.draw;
import static com.solranor.advancedtextview.Screen.find;
import static com.solranor.advancedtextview.Screen.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.solranor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * Native graphics give Paint real measurements and paths real bounds, which the position
 * assertions rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VerticalEditTextTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity.
     */
    private final Activity activity = Screen.activity();

    /**
     * Shows a 100 x 400 editor with a click listener and focus, the state most tests start from;
     * focus is requested after show, once the view is attached.
     */
    private VerticalEditText showEditor() throws InterruptedException {
        VerticalEditText edit = new VerticalEditText(activity);
        // as EditContentActivity does
        edit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { }
        });
        show(edit, 100, 400);
        edit.requestFocus();
        return edit;
    }

    @Test
    public void typesInsertsAndDeletesAtTheCaret() throws Exception {
        VerticalEditText edit = showEditor();
        edit.setHint("hint");
        edit.setMaxChar(10);
        Screen.idle(0);
        Screen.Mark hint = find(draw(edit), "hint");
        assertEquals(0xFF999999, hint.color);

        edit.onTextChanged("ab");
        edit.insertTextAt(edit.getSelectionStart(), "[1f600]");
        // The 10-character limit counts raw characters: "ab[1f600]" already has 9, so only x of
        // xyz is kept, and the caret stands at place 4 (a, b, the emoji, x).
        edit.onTextChanged("xyz");
        assertEquals("ab[1f600]x", edit.getText().toString());
        assertEquals(4, edit.getSelectionStart());
        List<Screen.Mark> marks = draw(edit);
        assertEquals(0xFF000000, find(marks, "ab").color);
        // the caret is drawn where "x" ends
        Screen.Mark x = find(marks, "x");
        assertEquals(x.at.bottom, find(marks, "rect").at.top, 0);

        // Each delete removes one visible place before the caret: first x, then the whole emoji
        // code.
        edit.deleteAtCursor();
        edit.deleteAtCursor();
        assertEquals("ab", edit.getText().toString());
        assertEquals(2, edit.getSelectionStart());
    }

    @Test
    public void mergedTextAndPrivateGlyphsKeepVisibleIndexes() throws Exception {
        VerticalEditText edit = showEditor();
        // "a]" and "b" are one segment, so the emoji after them starts at 3
        edit.onTextChanged("a]b");
        edit.insertTextAt(edit.getSelectionStart(), "[1f600]");
        assertEquals(4, edit.getSelectionStart());
        edit.deleteAtCursor();
        assertEquals("a]b", edit.getText().toString());
        edit.setSelectionStart(2);
        List<Screen.Mark> marks = draw(edit);
        // Caret at 2 lies between ']' and 'b', so its top is the run's top plus the width of "a]",
        // within 1 px.
        assertEquals(find(marks, "a]b").at.top + edit.getTextPaint().measureText("a]"), find(marks, "rect").at.top, 1);

        // a private glyph at the caret: one place back, counted in visible places
        edit.setText("[1f600]\uE264\uE265 more");
        // Lets the messages posted by setText run before the caret is placed.
        Screen.idle(100);
        edit.setSelectionStart(2);
        edit.deleteAtCursor();
        // With the caret at 2, after the emoji and the first private glyph, one delete removes
        // that glyph alone and the caret moves back to 1.
        assertEquals("[1f600]\uE265 more", edit.getText().toString());
        assertEquals(1, edit.getSelectionStart());
    }

    private static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Long-presses the character at the offset and taps the item of the menu that opens. */
    private void menu(VerticalEditText edit, int offset, int item) {
        // The offset's drawn point plus 5 across and 1 down puts the press inside the character
        // rather than on its edge.
        TextBlock.TextPoint at = edit.getPositionForOffset(offset);
        Screen.longPress(edit, at.getX() + 5, at.getY() + 1);
        PopupWindow popup = latestPopup();
        // The long press must open a TextMenu, and tapping an item must dismiss it.
        assertTrue(popup instanceof TextMenu && popup.isShowing());
        Screen.tap(popup.getContentView().findViewById(item), 5, 5);
        assertFalse(popup.isShowing());
    }

    @Test
    public void selectsCopiesCutsAndPastesThroughTheMenu() throws Exception {
        VerticalEditText edit = showEditor();
        edit.setText("one two three four");
        Screen.idle(100);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        menu(edit, 0, R.id.menu_select_all);
        assertEquals(0, edit.getSelectionStart());
        // Select all spans 0 to 18, the whole 18-character text.
        assertEquals(18, edit.getSelectionEnd());
        // the selection's cursor handles show
        assertTrue(latestPopup().getContentView() instanceof CursorHandle && latestPopup().isShowing());
        menu(edit, 0, R.id.menu_copy);
        assertEquals("one two three four", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Select takes the text between the spaces found 3 places either side
        menu(edit, 8, R.id.menu_select);
        // From 8, the search back starts at 5 and finds the space at 3, and the search forward
        // starts at 11 and finds the one at 13; the start keeps its space, the end doesn't.
        assertEquals(3, edit.getSelectionStart());
        assertEquals(13, edit.getSelectionEnd());
        // Cutting 3 to 13 takes the leading space with it: the clip holds " two three" and "one"
        // joins " four".
        menu(edit, 8, R.id.menu_cut);
        assertEquals("one four", edit.getText().toString());
        assertEquals(" two three", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Screen.idle(100);
        // Offset 8 is now the end of "one four", so the pasted " two three" is appended.
        menu(edit, 8, R.id.menu_paste);
        assertEquals("one four two three", edit.getText().toString());
    }

    @Test
    public void selectsToTheTextEndPastesOnlyTextAndNewTextDropsTheSelection() throws Exception {
        VerticalEditText edit = showEditor();
        edit.setText("one two three four");
        Screen.idle(100);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // no space follows within the last word: the range runs to the end of the text
        menu(edit, 14, R.id.menu_select);
        // From 14, the search back starts at 11 and meets the space at 7; the search forward from
        // 17 finds none.
        assertEquals(7, edit.getSelectionStart());
        assertEquals(18, edit.getSelectionEnd());
        // a clip holding a link, not text, pastes nothing and keeps the selected text
        clipboard.setPrimaryClip(ClipData.newRawUri(null, Uri.parse("http://example.com")));
        menu(edit, 14, R.id.menu_paste);
        assertEquals("one two three four", edit.getText().toString());
        menu(edit, 17, R.id.menu_select);
        // From 17, the search back starts at 14 and finds the space at 13, and the end again runs
        // to 18.
        assertEquals(13, edit.getSelectionStart());
        assertEquals(18, edit.getSelectionEnd());

        // new, shorter text keeps no selection: typing goes in at its end
        edit.setText("one");
        edit.onTextChanged("x");
        assertEquals("onex", edit.getText().toString());
    }

    /**
     * Two taps 100 ms apart make a double tap; the 1000 ms idle afterwards lets any delayed
     * handling run before the checks.
     */
    private static void doubleTap(View view, float x, float y) {
        Screen.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Screen.touch(view, MotionEvent.ACTION_UP, x, y);
        Screen.idle(100);
        Screen.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Screen.touch(view, MotionEvent.ACTION_UP, x, y);
        Screen.idle(1000);
    }

    @Test
    public void theStartHandleStaysOnDoubleTapsAndDragsPastTheEnd() throws Exception {
        VerticalEditText edit = showEditor();
        edit.setText("one two three four");
        Screen.idle(100);
        doubleTap(edit, 5, 5);
        // The double tap shows the start CursorHandle as the newest popup, and a second double tap
        // keeps it showing instead of toggling it.
        CursorHandle start = (CursorHandle) latestPopup().getContentView();
        assertTrue(start.isShowing());
        doubleTap(edit, 5, 5);
        assertTrue(start.isShowing());
        // a tap hides it again
        Screen.tap(edit, 5, 5);
        assertFalse(start.isShowing());

        menu(edit, 8, R.id.menu_select);
        // the start handle dragged from 3 past the end handle at 13, onto 16
        TextBlock.TextPoint to = edit.getPositionForOffset(16);
        int[] origin = new int[2];
        edit.getLocationInWindow(origin);
        // The drag starts at the handle's own 0,0; the move is in window coordinates, so the
        // editor's window origin is added to the target point.
        Screen.touch(start, MotionEvent.ACTION_DOWN, 0, 0);
        Screen.touch(start, MotionEvent.ACTION_MOVE, origin[0] + to.getX() + 5, origin[1] + to.getY() + 1);
        // Dragging the start past the end swaps their roles: the old end, 13, becomes the start
        // and 16 the end.
        assertEquals(13, edit.getSelectionStart());
        assertEquals(16, edit.getSelectionEnd());
    }

    @Test
    public void tapsPlaceTheCaretWithoutAClickListenerAndOnSpacedLines() throws Exception {
        // Unlike showEditor, this editor has no click listener and is 150 wide, so taps must place
        // the caret without one.
        VerticalEditText edit = new VerticalEditText(activity);
        show(edit, 150, 400);
        edit.requestFocus();
        edit.setText("one\ntwo\nthree\nfour");
        edit.setLineSpace(40);
        Screen.idle(100);

        // Each line's run keeps its newline, so the second line is drawn as "two\n".
        Screen.Mark two = find(draw(edit), "two\n");
        // "one\n" is 4 characters, so a tap near the top of the second column puts the caret at 4.
        Screen.tap(edit, two.at.left + 5, 1);
        assertEquals(4, edit.getSelectionStart());
        // the caret stands on that line
        assertEquals(two.at.left, find(draw(edit), "rect").at.left + edit.layout.getDescent(), 0);
        // the last line lies beyond the view: the caret scrolls into sight
        edit.setSelectionStart(18);
        assertTrue(edit.getScrollX() > 0);
    }

    @Test
    public void emptiedTextShowsTheHint() throws Exception {
        VerticalEditText edit = showEditor();
        edit.setText("one");
        edit.setHint("hint");
        Screen.idle(0);
        // The text is set before the hint, so the hint has to come back when the text is later
        // emptied, not only show at the start.
        edit.setText("");
        Screen.idle(0);
        assertNotNull(find(draw(edit), "hint"));
    }
}
