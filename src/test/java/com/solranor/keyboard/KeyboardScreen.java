/*
 * Builds or wraps an editor activity that has the on-screen keyboard attached, and drives it by
 * key code under Robolectric. key() finds a key in the current Keyboard's private key list by
 * reflection, and press() and longPress() touch the centre of that key's bounds. text(),
 * candidateList() and words() read back what the editor and the candidate strip show. reset() must
 * run before each test, because it restores static state that tests in the same JVM share. Most
 * readers call Screen.idle(0) first, so that posted layout and adapter updates have run before
 * anything is read.
 */
package com.solranor.keyboard;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solranor.R;
import com.solranor.advancedtextview.Screen;
import com.solranor.advancedtextview.VerticalEditText;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.keyboard.data.DatabaseInitializer;
import com.solranor.keyboard.data.DictionaryDbHelper;
import com.solranor.keyboard.data.WordDictionary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the editor screen as EditContentActivity builds it (keyboard_layout, activity_write_report
 * in edit_area, the keyboard attached to ve_write_report, preferences reloaded on resume), and key presses.
 */
public final class KeyboardScreen {
    /**
     * Public so tests can reach the views directly. Both constructors set all four fields; the
     * second one only looks them up in an activity that is already built.
     */
    public final Activity activity;
    public final ZugaKeyboardView keyboardView;
    public final CandidateView candidateView;
    public final VerticalEditText editText;

    /** A fresh WordDictionary, no failed copy on record, and the word database copied as HomeActivity has it copied. */
    public static void reset() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes the next WordDictionary lookup create a new instance, so
        // state from an earlier test does not carry over.
        Field instance = WordDictionary.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // copyOk is static, and a test that breaks the copy leaves it false. Setting it back to
        // true keeps later tests from seeing that failure.
        Field copyOk = DatabaseInitializer.class.getDeclaredField("copyOk");
        copyOk.setAccessible(true);
        copyOk.set(null, true);
        new DictionaryDbHelper(app).ensureDatabase(app);
    }

    public KeyboardScreen(boolean largeEmoji) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.keyboard_layout);
        keyboardView = activity.findViewById(R.id.zuga_keyboard_view);
        candidateView = activity.findViewById(R.id.candidate_view);
        FrameLayout editArea = activity.findViewById(R.id.edit_area);
        // With attachToRoot true, inflate returns editArea rather than the inflated root, so
        // ve_write_report is searched for from the container down.
        editText = (VerticalEditText) LayoutInflater.from(activity).inflate(R.layout.activity_write_report, editArea, true)
                .findViewById(R.id.ve_write_report);
        editText.setLargeEmojiEnabled(largeEmoji);
        keyboardView.attach(editText, candidateView);
        keyboardView.reloadPreferences(activity);
        editText.requestFocus();
        // Idling lets the posted layout run, so every key has real bounds before the first touch
        // uses them.
        Screen.idle(0);
    }

    /** The editor an activity already shows with its keyboard (EditContentActivity). */
    public KeyboardScreen(Activity editor) {
        activity = editor;
        keyboardView = activity.findViewById(R.id.zuga_keyboard_view);
        candidateView = activity.findViewById(R.id.candidate_view);
        // Nothing is attached, reloaded or idled here; the given activity must already have done
        // all of that.
        editText = activity.findViewById(R.id.ve_write_report);
    }

    public Keyboard keyboard() {
        ViewGroup container = keyboardView.findViewById(R.id.keyboard_emoji_container);
        // Scans the container's children in order and returns the first Keyboard. It is looked up
        // again on every call instead of being cached.
        for (int i = 0; ; i++) {
            if (container.getChildAt(i) instanceof Keyboard) {
                return (Keyboard) container.getChildAt(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Key key(int code) throws Exception {
        // keys is a private field of Keyboard. The first key whose code matches is returned, and a
        // code that is not in the current layout fails the test with an AssertionError.
        Field keys = Keyboard.class.getDeclaredField("keys");
        keys.setAccessible(true);
        for (Key key : (List<Key>) keys.get(keyboard())) {
            if (key.getCode() == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    public void press(int... codes) throws Exception {
        for (int code : codes) {
            Key key = key(code);
            // A DOWN and an UP at the key's centre make a tap. The idle after each key lets posted
            // text and candidate updates finish before the next key is looked up.
            Screen.touch(keyboard(), MotionEvent.ACTION_DOWN, key.getBounds().exactCenterX(), key.getBounds().exactCenterY());
            Screen.touch(keyboard(), MotionEvent.ACTION_UP, key.getBounds().exactCenterX(), key.getBounds().exactCenterY());
            Screen.idle(0);
        }
    }

    public void longPress(int code) throws Exception {
        Key key = key(code);
        // Unlike press(), this does not idle afterwards, so callers that need the result idle
        // themselves or read the state directly.
        Screen.longPress(keyboard(), key.getBounds().exactCenterX(), key.getBounds().exactCenterY());
    }

    public String text() {
        CharSequence text = editText.getText();
        // A null editor text is reported as an empty string, so assertions can compare strings
        // without null checks.
        return text == null ? "" : text.toString();
    }

    public RecyclerView candidateList() {
        Screen.idle(0);
        return candidateView.findViewById(R.id.candidateList);
    }

    /** The words of a list whose items are vertical text, in order. */
    public static List<String> words(RecyclerView list) {
        Screen.idle(0);
        List<String> words = new ArrayList<>();
        // Only children that are currently laid out are read, so items scrolled out of view are
        // not listed. Every item view must be a VerticalTextView, or the cast throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((VerticalTextView) list.getChildAt(i)).getText().toString());
        }
        return words;
    }

    /** Taps item position of a list whose items are vertical text. */
    public static void tapItem(RecyclerView list, int position) {
        Screen.idle(0);
        // Taps five pixels into the item view. findViewHolderForAdapterPosition gives null for an
        // item that is not laid out, so the position must be on screen.
        Screen.tap(list.findViewHolderForAdapterPosition(position).itemView, 5, 5);
    }
}
