/*
 * Hosts an on-screen keyboard, an emoji grid, language switches, a follower-word strip and a
 * settings button, and turns key events into edits of an attached VerticalEditText. Mongolian
 * letter codes are buffered as pending keys, and each change rebuilds a candidate list for the
 * CandidateView from the converted word plus dictionary suggestions. Choosing or committing a
 * candidate writes it with a trailing space and loads follow-up candidates for it. attach must run
 * before any key, emoji or text callback arrives, since those use the edit text and candidate view
 * without null checks. The return key's state follows the buffer, the field's text and the field's
 * mode.
 */
package com.solranor.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.R;
import com.solranor.advancedtextview.VerticalEditText;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.horizontallistview.HorizontalListView;
import com.solranor.keyboard.activities.KeyboardSettingActivity;
import com.solranor.keyboard.data.LatinCodeTable;
import com.solranor.keyboard.data.PrefUtils;
import com.solranor.keyboard.data.WordDictionary;
import com.solranor.widgets.ItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class ZugaKeyboardView extends FrameLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, VerticalTextView.TextChangeListener
        , CandidateView.CandidateListener, EmojiGrid.EmojiSelectListener, Keyboard.KeyListener, ItemClickListener {

    private EmojiGrid emojiGrid;

    /**
     * Re-applies sound, vibration and style from saved preferences. The Mongolian layout is
     * reloaded only when it is the current one, so other layouts stay on screen.
     */
    public void reloadPreferences(Context context) {
        if (keyboard != null) {
            setKeyPreferences(context);

            if (language == Language.Mongol) {
                keyboard.loadLayout(context, R.xml.mglkb);
            }
        }
    }

    public interface KeyboardVisibilityListener {
        void onShow();

        void onHide();
    }

    private static final int ENGLISH_KEYBOARD_XML = R.xml.enkb;
    private static final int MONGOLIAN_SYMBOL_XML = R.xml.msym;
    private static final int ENGLISH_SYMBOL_XML = R.xml.esym;

    public interface ReturnKeyListener {
        void onReturnKeyPressed(int keyCode);
    }

    /**
     * previousLanguage holds the language active before the latest switch, and the -123 key
     * returns to it.
     */
    private Language language = Language.Mongol;
    private Language previousLanguage;

    private ReturnKeyListener returnKeyListener;
    private CandidateView candidateView;
    private Keyboard keyboard;
    private Handler handler = new Handler();
    private ImageButton sendButton;
    private VerticalEditText inputEditText;
    private Activity activity;
    private TextView englishSwitch;
    private VerticalTextView mongolSwitch;

    private StickerListener stickerListener;
    private Drawable boardBackground;
    private KeyboardVisibilityListener visibilityListener;

    private class LanguageSwitchListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Switching to English turns the keyboard's temporary shift off, and switching to
            // Mongolian turns it on.
            if (v.getId() == R.id.key_switch_en) {
                setLanguage(Language.English);
                keyboard.setTempShift(false);
            } else if (v.getId() == R.id.key_switch_mn) {
                setLanguage(Language.Mongol);
                keyboard.setTempShift(true);
            }
        }
    }

    /**
     * Reads colors and sizes from the style resource and spreads them over the bar, switches,
     * follower strip, keyboard and emoji grid. Transparent track and thumb colors fall back to the
     * bar and label colors. It needs the views and keyboard built in the constructor. It ends by
     * refreshing the active switch so that switch picks up the new board background.
     */
    public void setStyle(int style) {

        TypedArray a = getContext().obtainStyledAttributes(style, R.styleable.ZugaKeyboard);
        boardBackground = a.getDrawable(R.styleable.ZugaKeyboard_boardBackground);
        int borderColor = a.getColor(R.styleable.ZugaKeyboard_boardBackground, Color.BLACK);

        int labelColor = a.getColor(R.styleable.ZugaKeyboard_primaryLabelColor, Color.WHITE);

        int followerSize = a.getDimensionPixelSize(R.styleable.ZugaKeyboard_followerSize, 30);

        englishSwitch.setTextColor(labelColor);
        mongolSwitch.setTextColor(labelColor);
        followerAdapter.setTextStyle(labelColor, followerSize);
        int barColor = a.getColor(R.styleable.ZugaKeyboard_barColor, Color.TRANSPARENT);

        int emojiTrackColor = a.getColor(R.styleable.ZugaKeyboard_emojiTrackColor, Color.TRANSPARENT);
        int thumbColor = a.getColor(R.styleable.ZugaKeyboard_thumbColor, Color.TRANSPARENT);
        a.recycle();

        // The emoji switch shows one drawable while selected, which is while the emoji grid is
        // open, and another otherwise.
        StateListDrawable back = new StateListDrawable();
        back.addState(new int[]{android.R.attr.state_selected},
                ContextCompat.getDrawable(getContext(), KeyBackgrounds.getKeyDrawable(style, 5)));
        back.addState(new int[]{}, ContextCompat.getDrawable(getContext(), KeyBackgrounds.getKeyDrawable(style, 4)));
        emojiEditSwitch.setImageDrawable(back);
        keyboardSettingButton.setImageResource(KeyBackgrounds.getKeyDrawable(style, 3));
        keyboard.setStyle(style);
        bar.setBackgroundColor(barColor);
        emojiGrid.applyColors(
                borderColor,
                emojiTrackColor != Color.TRANSPARENT ? emojiTrackColor : barColor,
                thumbColor != Color.TRANSPARENT ? thumbColor : labelColor
        );
        updateSwitchBackground(language);
    }

    public void setKeyboard(int keyboard) {
        this.keyboard.loadLayout(getContext(), keyboard);

    }

    public void hideToolButtons() {
        emojiEditSwitch.setVisibility(GONE);
        keyboardSettingButton.setVisibility(GONE);
        followerSelector.setVisibility(GONE);
    }

    public void setKeyboardParameters(int width, int height) {
        keyboard.resize(width, height);
    }

    /**
     * Type 1 commits the chosen word. Type 2 discards the buffered keys and candidates without
     * writing anything. Other types are ignored.
     */
    @Override
    public void onCandidateSelected(int selectType, String candidate) {
        if (selectType == 1) {
            commitText(candidate);
        } else if (selectType == 2) {
            candidates.clear();
            pendingKeys.clear();
        }
    }

    public enum Language {
        Mongol, English, Number
    }

    public ZugaKeyboardView(Context context) {
        this(context, null);
    }

    public ZugaKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final View bar;
    private final HorizontalListView followerSelector;
    private final ImageView keyboardSettingButton;

    public ZugaKeyboardView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.zuga_keyboard_layout, this);
        // The context must be an Activity or this cast throws; onKey uses the activity's window to
        // check focus.
        activity = (Activity) context;

        bar = findViewById(R.id.bar);
        englishSwitch = findViewById(R.id.key_switch_en);
        mongolSwitch = findViewById(R.id.key_switch_mn);
        englishSwitch.setOnClickListener(new LanguageSwitchListener());
        mongolSwitch.setOnClickListener(new LanguageSwitchListener());
        emojiEditSwitch = findViewById(R.id.emoji_edit_switch);
        emojiEditSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the switch and shows exactly one of the emoji grid and the
                // keyboard.
                emojiEditSwitch.setSelected(!emojiEditSwitch.isSelected());

                if (emojiEditSwitch.isSelected()) {
                    emojiGrid.setVisibility(VISIBLE);
                    keyboard.setVisibility(GONE);
                } else {
                    keyboard.setVisibility(VISIBLE);
                    emojiGrid.setVisibility(GONE);
                }
            }
        });

        followerAdapter = new FollowerWordAdapter(context);
        followerSelector = findViewById(R.id.follower_selector);
        followerSelector.setAdapter(followerAdapter);
        followerSelector.removeDivider();
        followerSelector.setOnItemClickListener(this);
        keyboardSettingButton = findViewById(R.id.button_keyboard_setting);
        keyboardSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setting = new Intent();
                setting.setClass(getContext(), KeyboardSettingActivity.class);
                getContext().startActivity(setting);
            }
        });

        FrameLayout container = findViewById(R.id.keyboard_emoji_container);

        emojiGrid = new EmojiGrid(context, this);
        container.addView(emojiGrid);
        emojiGrid.setVisibility(GONE);
        sendButton = emojiGrid.getSendButton();


        // The keyboard starts on the Mongolian layout, matching the initial language.
        // setKeyPreferences comes last because setStyle touches the keyboard, emoji grid and
        // follower adapter created above.
        updateSwitchBackground(language);
        keyboard = new Keyboard(getContext(), R.xml.mglkb);
        keyboard.setListener(this);
        container.addView(keyboard, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setKeyPreferences(getContext());
    }

    /**
     * Sound defaults to off and vibration to on. A style name that KeyboardStyles doesn't know (id
     * -1) falls back to the default style.
     */
    private void setKeyPreferences(Context context) {
        if (keyboard != null) {
            boolean playSound = PrefUtils.loadBoolean(context, "keyboard_sound", false);
            boolean vibrate = PrefUtils.loadBoolean(context, "keyboard_vibrate", true);

            keyboard.setPlaySound(playSound);
            keyboard.setVibrate(vibrate);
            String style = PrefUtils.loadString(context, "keyboard_style_name", "KeyboardDefault");
            int resId = KeyboardStyles.getStyleId(style);
            setStyle(resId == -1 ? R.style.KeyboardDefault : resId);
        }
    }

    @Override
    public void onItemClick(View view, int action, int position) {
        String word = followerAdapter.getWord(position);
        inputEditText.onTextChanged(word + " ");
    }

    /**
     * One buffered letter holds its code, whether shift was on when it was pressed, and its Latin
     * spelling from LatinCodeTable. The Latin spelling drives dictionary lookups and the Latin
     * preview.
     */
    private class PendingKey {
        private int code;
        private String latin;
        private boolean shifted = false;

        PendingKey(int code, boolean shifted) {
            this.code = code;
            this.shifted = shifted;
            this.latin = LatinCodeTable.lookup(code);
        }

        int getCode() {
            return code;
        }

        boolean isShifted() {
            return shifted;
        }

        String getLatin() {
            return latin;
        }

    }

    /**
     * Keys buffered for the word being composed; past 35 of them, onKey accepts only delete.
     */
    private LinkedList<PendingKey> pendingKeys = new LinkedList<>();
    private ArrayList<String> candidates = new ArrayList<>();
    private CandidateLoader candidateLoader = new CandidateLoader();

    /**
     * Code -1 writes its label and a space without the focus check. Every other key is dropped
     * unless the window's focused view is exactly a VerticalEditText, and not a subclass of it.
     */
    @Override
    public void onKey(int primaryCode, String label) {

        // the key's label is committed directly
        if (primaryCode == -1) {
            inputEditText.onTextChanged(label + " ");
            return;
        }

        View currentFocus = activity.getWindow().getCurrentFocus();
        if (currentFocus == null || !currentFocus.getClass().equals(VerticalEditText.class))
            return;

        // only delete is accepted once too many keys are pending
        if (pendingKeys.size() > 35 && primaryCode != -68) {
            return;
        }

        // -3 hides the keyboard, -58 commits the top candidate, 55006 does nothing, -321 opens the
        // symbol layout and hides the candidate bar, and -123 goes back to the previous language.
        // -68 and all other codes go to handleKey.
        switch (primaryCode) {
            case -3:
                hide();
                break;
            case -68:
                handleKey(primaryCode);
                break;
            case -58:
                commitCandidate();
                break;
            case 55006:

                break;
            case -321:
                setLanguage(Language.Number);
                candidateView.hide();
                break;
            case -123:
                setLanguage(previousLanguage);
                break;
            default:
                handleKey(primaryCode);
                break;
        }
    }

    /**
     * The top candidate is stored in the user dictionary under the buffer's Latin spelling, which
     * must be read before pendingKeys is cleared. run() is called directly, so the follow-up
     * lookup runs on this thread and only the display is posted through the handler. With no
     * candidates, a plain space is written instead.
     */
    private void commitCandidate() {
        if (!candidates.isEmpty()) {

            String targetWord = candidates.get(0);
            WordDictionary.getInstance(getContext()).addUserWord(targetWord, getLatin());
            inputEditText.onTextChanged(targetWord + " ");
            candidateView.setLatin("");
            candidates.clear();
            pendingKeys.clear();
            candidateLoader.setQuery(targetWord);
            candidateLoader.run();

        } else {
            inputEditText.onTextChanged(" ");
            candidateView.hide();
        }
    }

    /**
     * In mode 0 with an empty buffer, Enter writes a newline. In mode 0 with pending keys, the
     * Latin spelling is committed and the listener also receives 2. Modes 1 and 2 commit pending
     * Latin, or notify the listener only when nothing was pending. Any other mode notifies without
     * committing.
     */
    private void handleEnter() {

        if (mode != 2 && mode != 1) {
            if (mode == 0 && !commitLatin()) {
                inputEditText.onTextChanged("\n");
            } else if (returnKeyListener != null) {
                returnKeyListener.onReturnKeyPressed(2);
            }
        } else if (!commitLatin() && returnKeyListener != null) {
            returnKeyListener.onReturnKeyPressed(2);
        }

    }

    /**
     * Writes the buffer's Latin spelling plus a space and reports whether anything was pending;
     * the buffer itself is left as it is.
     */
    private boolean commitLatin() {
        if (!pendingKeys.isEmpty()) {
            String latin = getLatin();
            candidateView.hide();
            inputEditText.onTextChanged(latin + " ");
            return true;
        }
        return false;
    }

    /**
     * With an empty buffer, a first delete only dismisses a showing candidate list, and a later
     * one deletes text at the cursor. With pending keys, it removes the last one and hides the
     * list once none remain.
     */
    private void handleDelete() {

        if (pendingKeys.isEmpty()) {
            if (!candidates.isEmpty()) {
                candidateView.hide();
                candidates.clear();
            } else {
                inputEditText.deleteAtCursor();
            }

        } else {
            pendingKeys.removeLast();
            if (pendingKeys.isEmpty()) {
                candidateView.hide();
                candidates.clear();
            }
        }
    }

    /**
     * Delete and Mongolian letters fall through to rebuild the candidates and the return key,
     * while Enter and directly written characters return early.
     */
    private void handleKey(int primary) {

        if (primary == -68) {
            handleDelete();
        } else if (primary == -13) {
            handleEnter();
            return;
        } else if (primary >= 6176 && primary <= 6314) {
            // Mongolian letters (U+1820..U+18AA) are buffered until a candidate is chosen
            inputEditText.hideCursor();
            // The shift state is captured per key so updateCandidates can mark it.
            pendingKeys.add(new PendingKey(primary, keyboard.isShifted()));

            if (pendingKeys.size() > 0) {
                keyboard.setReturnKeyState(2);
            }

        } else {
            // Shifted a-z are uppercased by a fixed offset; for example, 'c' (99) becomes 67, 'C'.
            if (primary >= 'a' && primary <= 'z' && keyboard.isShifted()) {
                primary += ('A' - 'a');
            }
            // Codes in punctuationCodes get a trailing space, and any other character is written
            // alone. The candidate bar is hidden either way.
            if (isPunctuation(primary)) {
                inputEditText.onTextChanged(Character.toString((char) primary));
                inputEditText.onTextChanged(" ");
            } else
                inputEditText.onTextChanged(Character.toString((char) primary));

            candidateView.hide();
            return;
        }

        updateCandidates();
        updateReturnKey();
    }

    /**
     * Codes that handleKey writes followed by a space.
     */
    private final List<Integer> punctuationCodes = Arrays.asList(6147, 6146, 40, 41, 91, 93, 57934, 57909,
            57910, 57911, 0x300A, 57935, 57951, 6149, 57937, 57936, 57912);

    private boolean isPunctuation(int primary) {
        return punctuationCodes.contains(primary);
    }

    /**
     * The state is 2 while composing, 5 for an empty field, and otherwise whatever the mode maps
     * to.
     */
    private void updateReturnKey() {
        if (pendingKeys.size() > 0) {
            keyboard.setReturnKeyState(2);
        } else {
            if (TextUtils.isEmpty(inputEditText.getText()))
                keyboard.setReturnKeyState(5);
            else
                updateReturnKeyForMode();
        }
    }

    /**
     * Maps the field's mode to a return key state: 0 to 1, 2 to 4, 1 to 3, and any other mode to
     * 2.
     */
    private void updateReturnKeyForMode() {
        if (mode == 0)
            keyboard.setReturnKeyState(1);
        else if (mode == 2)
            keyboard.setReturnKeyState(4);
        else if (mode == 1)
            keyboard.setReturnKeyState(3);
        else
            keyboard.setReturnKeyState(2);
    }

    /**
     * A shifted key contributes 6399 before its own code, so pending keys [x shifted, y] become
     * [6399, x, y] for ImeLibrary.convert. The converted word goes first. The dictionary's
     * Latin-based suggestions follow, minus the first one whose encodeString form equals the
     * converted word's, so that word is listed once. candidates mirrors what the view shows, and
     * commitCandidate takes its first entry.
     */
    private void updateCandidates() {
        if (pendingKeys.size() > 0) {

            ArrayList<Integer> codeList = new ArrayList<Integer>();
            for (PendingKey key : pendingKeys) {
                if (key.isShifted()) {
                    codeList.add(6399);
                }
                codeList.add(key.getCode());
            }

            String latin = getLatin();
            int[] codePoints = new int[codeList.size()];
            for (int i = 0; i < codeList.size(); i++)
                codePoints[i] = codeList.get(i);

            String unicode = ImeLibrary.getInstance().convert(codePoints);


            WordDictionary dictionary = WordDictionary.getInstance(activity);
            ArrayList<String> candidateList = dictionary.suggest(latin);

            String encoded = WordDictionary.encodeString(unicode);

            int duplicate = -1;
            //REMOVE duplication from phonetic suggestion form user choices
            for (int i = 0; i < candidateList.size(); i++) {
                if (WordDictionary.encodeString(candidateList.get(i)).equals(encoded)) {
                    duplicate = i;
                    break;
                }
            }

            if (duplicate != -1)
                candidateList.remove(duplicate);
            candidateList.add(0, unicode);

            candidateView.setLatin(latin);
            candidateView.showCandidates(candidateList, inputEditText);
            candidates.clear();
            candidates.addAll(candidateList);
        }
    }

    private String getLatin() {
        Iterator<PendingKey> iter = pendingKeys.iterator();

        String latinText = "";
        while (iter.hasNext()) {

            latinText += iter.next().getLatin();
        }

        latinText = latinText.replaceAll("\u028a", "o");
        return latinText;
    }

    /**
     * Does nothing when the requested language is already active. Number picks the Mongolian or
     * English symbol layout from the current language and leaves the switch backgrounds alone.
     * previousLanguage changes only on an actual switch.
     */
    private void setLanguage(Language language) {

        if (this.language != language) {
            switch (language) {
                case Mongol:
                    keyboard.loadLayout(getContext(), R.xml.mglkb);
                    updateSwitchBackground(language);
                    break;
                case English:
                    keyboard.loadLayout(getContext(), ENGLISH_KEYBOARD_XML);
                    updateSwitchBackground(language);
                    break;
                case Number:
                    if (this.language == Language.Mongol)
                        keyboard.loadLayout(getContext(), MONGOLIAN_SYMBOL_XML);
                    else if (this.language == Language.English)
                        keyboard.loadLayout(getContext(), ENGLISH_SYMBOL_XML);
                    break;
                default:
                    break;
            }

            keyboard.invalidate();
            previousLanguage = this.language;
            this.language = language;
        }

    }

    /**
     * Only Mongol and English change the switches: the active one gets the board background and
     * the other gets none.
     */
    private void updateSwitchBackground(Language language) {
        if (language == Language.Mongol) {
            mongolSwitch.setBackground(boardBackground);
            englishSwitch.setBackgroundResource(0);
        } else if (language == Language.English) {
            mongolSwitch.setBackgroundResource(0);
            englishSwitch.setBackground(boardBackground);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * The field's mode is reread on every show, so handleEnter and later return key updates use
     * its current mode.
     */
    public void show() {
        mode = inputEditText.getMode();
        setVisibility(View.VISIBLE);
        visible = true;

        if (visibilityListener != null)
            visibilityListener.onShow();
    }

    public void hide() {
        setVisibility(View.GONE);
        visible = false;

        if (visibilityListener != null)
            visibilityListener.onHide();
    }

    /**
     * Mode of the attached field as read by attach and show; handleEnter and
     * updateReturnKeyForMode branch on it.
     */
    private int mode;
    private boolean visible;
    private FollowerWordAdapter followerAdapter;
    private ImageView emojiEditSwitch;

    public boolean isShowing() {
        return visible;
    }

    /**
     * Registers this view as the field's text listener, shows or hides the keyboard as the field
     * gains or loses focus, and keeps the candidate view. Regaining focus leaves the symbol layout
     * for Mongolian. Tapping the field while candidates show drops the buffer and the candidates,
     * so composition restarts.
     */
    public void attach(VerticalEditText inputEditText, CandidateView candidateView) {
        mode = inputEditText.getMode();
        this.inputEditText = inputEditText;
        this.inputEditText.addTextChangeListener(this);

        this.inputEditText.addOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    show();

                    if (language == Language.Number)
                        setLanguage(Language.Mongol);

                } else {
                    hide();
                }
            }
        });

        this.inputEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isShowing()) {
                    show();
                }

                if (ZugaKeyboardView.this.candidateView.isShowing()) {
                    ZugaKeyboardView.this.candidateView.hide();
                    pendingKeys.clear();
                    candidates.clear();
                }
            }
        });

        // Sticker tabs are shown only when the field allows large emoji.
        if (this.inputEditText.isLargeEmojiEnabled())
            emojiGrid.showStickerTabs();

        this.candidateView = candidateView;
        this.candidateView.setCandidateActionListener(this);

        updateReturnKey();
    }

    /**
     * Writes the word and a space, clears pending keys, loads follow-up candidates for the word,
     * then refreshes the return key.
     */
    public void commitText(String candidate) {
        inputEditText.onTextChanged(candidate + " ");
        pendingKeys.clear();
        candidateLoader.setQuery(candidate);
        candidateLoader.run();
        updateReturnKey();
    }

    /**
     * Although it extends Thread, this file invokes it through run(), so the lookup runs on the
     * caller's thread. The handler was created with the view, so the display is posted to that
     * thread's looper.
     */
    private class CandidateLoader extends Thread {
        private String query;

        public void setQuery(String query) {
            this.query = query;

        }

        @Override
        public void run() {
            candidates.clear();
            candidateView.setLatin("");
            // The field is replaced with the lookup result rather than filled, so commitCandidate
            // later reads the dictionary's own list.
            candidates = WordDictionary.getInstance(activity).lookupCandidates(query);

            handler.post(new Runnable() {

                @Override
                public void run() {
                    candidateView.showCandidates(candidates, inputEditText);

                }
            });
        }
    }


    /**
     * Hides the attached input field when this view is used as a click listener.
     */
    @Override
    public void onClick(View v) {
        inputEditText.setVisibility(GONE);
    }

    /**
     * The id "delete" erases at the cursor, and ids containing st followed by five digits go to
     * the sticker listener, which must be set. Anything else is inserted as text. The candidate
     * bar closes in every case.
     */
    @Override
    public void onEmojiSelected(String emoji, int resourceId) {
        if (emoji.equals("delete")) {
            inputEditText.deleteAtCursor();
        } else if (Pattern.compile("st\\d{5}").matcher(emoji).find()) {
            stickerListener.onStickerSelected(emoji);
        } else {
            inputEditText.onTextChanged(emoji);
        }
        candidateView.hide();
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public interface StickerListener {
        void onStickerSelected(String stickerId);
    }

    public void setReturnKeyListener(ReturnKeyListener returnKeyListener) {
        this.returnKeyListener = returnKeyListener;

    }

    /**
     * An empty field sets return state 5 and disables the emoji send button by removing its
     * listener. Otherwise the mode's state applies, and the send button reports code 3 to the
     * return key listener.
     */
    @Override
    public void onTextChanged(String newText) {
        if (TextUtils.isEmpty(newText)) {
            keyboard.setReturnKeyState(5);
            sendButton.setBackgroundResource(R.drawable.emoji_kb_send_btn_bg_disabled);
            sendButton.setOnClickListener(null);
        } else {
            updateReturnKeyForMode();
            sendButton.setBackgroundResource(R.drawable.emoji_kb_send_btn_bg);
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (returnKeyListener != null)
                        returnKeyListener.onReturnKeyPressed(3);
                }
            });
        }
    }

    public void setKeyboardVisibilityListener(KeyboardVisibilityListener listener) {
        visibilityListener = listener;
    }
}
