/*
 * Draws a keyboard view from an XML layout resource and turns touches into key codes for a
 * KeyListener. loadLayout clears the old keys and walks the layout. The ZugaKeyboard element sets
 * keyboard-wide defaults, each Row becomes a KeyRow that inherits them, each ZugaKey becomes a Key
 * placed left to right in its row, and each PopKey is added to the key before it. setStyle colors
 * the rows and keys that exist at that moment. Touches go through onTouchEvent and a
 * GestureDetector: a press plays sound, vibrates and shows a preview popup, a release enters the
 * key, and a long press either repeats the key or opens its popup choices.
 */
package com.solranor.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.solranor.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends View directly; the parsed Key objects, not child views, do the hit testing and drawing.
 */
public class Keyboard extends View {

    /**
     * Rows in layout order. Each KeyRow also holds its own keys, and clearKeys empties both lists
     * before a reload.
     */
    private ArrayList<KeyRow> rows = new ArrayList<>();
    /**
     * Every parsed key in document order, used for hit testing, drawing and shift changes.
     * findKeyAt returns the first key in this order whose bounds contain the point.
     */
    private List<Key> keys = new ArrayList<>();
    private KeyListener listener;
    private Vibrator vibrator;
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load in the constructor; playKeySound picks one of them by
     * key code.
     */
    private int clickSoundId, deleteSoundId, modifierSoundId;
    private GestureDetector gestureDetector;
    /**
     * Created on the first repeatable long press and kept. Repeat stops when repeatRunnable is
     * removed from it, not when the handler is dropped.
     */
    private Handler handler;
    /**
     * playSound starts off and vibrate starts on; both are checked only at the moment a key is
     * pressed.
     */
    private boolean playSound = false,
            vibrate = true;
    /**
     * Popup windows of the keys, created as needed.
     */
    private Map<Key, KeyPopupWindow> popupMap = new HashMap<>();
    /**
     * Set in the GestureListener.onLongPress call,
     * depending on the key touched.
     */
    private KeyPopupWindow activePopup = null;
    /**
     * Last touch position used to move the selection of the active popup.
     */
    private float touchX, touchY;
    /**
     * The total height of the keyboard layout.
     */
    private int totalHeight;
    /**
     * screenWidth and screenHeight are the bases for fraction dimensions. The key size and spacing
     * fields hold the keyboard-wide defaults that each KeyRow falls back to.
     */
    private int screenWidth,
            screenHeight,
            keyWidth, keyHeight,
            horizontalSpace, verticalSpace,
            returnKeyBackground,
            returnKeyColor;
    /**
     * Widest row, calculated while parsing the layout.
     */
    private int minWidth;

    /**
     * When true, shift acts once: onKey clears it after the next key that is neither the shift key
     * nor a forwarded return key.
     */
    public void setTempShift(boolean tempShift) {
        this.tempShift = tempShift;
    }

    /**
     * Starts true, so shift is released after one key unless setTempShift(false) is called.
     */
    private boolean tempShift = true;
    /**
     * Must be set with setReturnKeyState().
     */
    private int returnKeyState;
    private int layoutRes;
    /**
     * The PopupWindow layout background color.
     */
    private int popupBackground;
    /**
     * Set while parsing to the last key with code -13; setReturnKeyState does nothing while it is
     * null.
     */
    private Key returnKey;
    private int secondaryLabelColor;
    private int primaryLabelSize;
    private int primaryLabelColor;
    private int secondaryLabelSize;
    private int keyBackgroundRes;
    /**
     * Popup direction read from the ZugaKeyboard element, 1 when unset. Each KeyRow inherits it
     * unless the row sets its own.
     */
    private int direction;
    private boolean showSecondaryLabel;
    /**
     * Read from the ZugaKeyboard element, false by default, and used as each row's default.
     */
    public boolean showPopUp;
    private boolean shifted;
    private Drawable boardBackground;
    private Key shiftKey;
    /**
     * Non-null only while a key repeat is scheduled. onTouchEvent nulls it after removing its
     * callbacks, so the next long press builds one for the new key.
     */
    private RepeatRunnable repeatRunnable;
    /**
     * Style resource passed to setStyle and used with KeyBackgrounds to pick the shift and -68 key
     * drawables; it stays 0 until setStyle runs.
     */
    private int styleRes;

    /**
     * Builds the view with no XML attributes and loads the layout at once. Label colors still come
     * only from a later setStyle call.
     */
    public Keyboard(Context context, int layoutRes) {
        this(context, null, 0);
        loadLayout(context, layoutRes);
    }

    public Keyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The system vibrator is fetched once and used by vibrate() on each key press.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 21 the pool is built with audio attributes; older releases use the legacy
        // constructor with up to 5 streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // The three samples are loaded once per view, with priority 1, and replayed later from
        // their ids.
        clickSoundId = soundPool.load(context, R.raw.key_press_click, 1);
        deleteSoundId = soundPool.load(context, R.raw.key_press_delete, 1);
        modifierSoundId = soundPool.load(context, R.raw.key_press_modifier, 1);
        // onTouchEvent passes every event to this detector, which reports long presses and double
        // taps to GestureListener.
        gestureDetector = new GestureDetector(context, new GestureListener());
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // minWidth starts at the screen width and parseLayout only raises it, so it never reports
        // less than the width it was last reset to.
        minWidth = screenWidth;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    /**
     * <p>Enable vibration on key click.</p>
     */
    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }


    public Keyboard(Context context) {
        this(context, null);
    }

    public Keyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * <p>Vibrate if enabled. </p>
     */
    private void vibrate() {
        if (vibrate) {
            // A 20 ms pulse per press.
            vibrator.vibrate(20L);
        }
    }

    /**
     * <p>Reloads the current layout for the given size.</p>
     */
    public void resize(int width, int height) {
        // The new size replaces the metrics used for the default key width and for fraction
        // dimensions. The current layout is then parsed again, which builds new Key objects.
        this.screenWidth = width;
        this.screenHeight = height;
        this.minWidth = width;
        loadLayout(getContext(), layoutRes);
    }

    /**
     * <p>Initialize as needed and call {@link #parseLayout(Context, XmlResourceParser)}.</p>
     */
    public void loadLayout(Context context, int layoutRes) {
        // Stored so resize can reload the same resource.
        this.layoutRes = layoutRes;
        // Key defaults, settable by keyboard layout attributes.
        clearKeys();
        // Defaults that apply until readAttributes runs: with a 1080 px width, keys are 108 px
        // wide and 108 px tall with no spacing.
        horizontalSpace = 0;
        keyWidth = screenWidth / 10;
        verticalSpace = 0;
        keyHeight = keyWidth;
        /*
         *  Init keys, try parsing the layout resource.
         */
        keys = new ArrayList<>();
        try {
            // getXml throws NotFoundException for an unknown id, which is caught below. Errors
            // while parsing are caught inside parseLayout instead.
            XmlResourceParser parser = context.getResources().getXml(layoutRes);
            parseLayout(context, parser);
        } catch (Resources.NotFoundException e) {
            // A missing layout leaves the keyboard empty.
        }
        // Software rendering on API 15 and 16.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * <p>Clear all refs before re-use.</p>
     * <p>Called in {@link #loadLayout(Context, int)}.</p>
     */
    private void clearKeys() {
        if (keys != null) {
            keys.clear();
        }
        if (rows != null) {
            // Each row's own key list is emptied too, so old keys are not held through the row
            // objects.
            for (KeyRow row : rows) {
                row.keys.clear();
            }
            rows.clear();
        }
    }

    /**
     * Width in pixels of the widest row from the last parse, at least the width set by the
     * constructor or resize.
     */
    public int getMinWidth() {
        return minWidth;
    }

    /**
     * <p>Sets the shift state of the shift key and all keys.</p>
     */
    public void setShifted(boolean shifted) {
        // The shift key gets the style's shift drawable as its highlight, with returnKeyBackground
        // passed along, and only its bounds are redrawn.
        if (shiftKey != null) {
            shiftKey.setIconHighlight(ContextCompat.getDrawable(getContext(), KeyBackgrounds.getKeyDrawable(styleRes, 1)), returnKeyBackground, shifted);
            invalidate(shiftKey.getBounds());
        }

        // Every key, the shift key included, gets the new case.
        for (Key key : keys) {
            key.setUpperCase(shifted);
        }

        this.shifted = shifted;
    }

    public boolean isShifted() {
        return shifted;
    }

    /**
     * <p>Sets up the keyboard layout, key
     * by key and row by row, from the ZugaKeyboard,
     * Row, ZugaKey and PopKey elements of the layout XML.</p>
     * Called by {@link #loadLayout(Context, int)}
     */
    private void parseLayout(Context context, XmlResourceParser parser) {
        // The three flags track the innermost open element, so each END_TAG is credited to PopKey
        // first, then ZugaKey, then Row. x is the running left edge within the current row and y
        // is the top of the next row.
        int eventType;
        boolean inKey = false,
                inRow = false,
                inPopup = false;

        // Take a keyboard verticalSpace of 8 and a row of 50 px keys with a row verticalSpace of
        // 8. y becomes 8 after ZugaKeyboard, the first row gets top 8, and its END_TAG moves y to
        // 66 for the second row.
        int x = 0,
                y = 0;
        Key key = null;
        KeyRow row = null;
        Resources res = context.getResources();

        try {
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    if ("ZugaKeyboard".equals(name)) {
                        readAttributes(res, parser);
                        // The keyboard vertical space is added once, above the first row.
                        y += verticalSpace;

                    } else if ("Row".equals(name)) {
                        inRow = true;
                        // The row reads its attributes from the current element, falling back to
                        // the keyboard values already read, and x restarts at the left edge.
                        row = new KeyRow(res, this, parser, y);
                        x = 0;
                        rows.add(row);

                    } else if ("ZugaKey".equals(name)) {
                        inKey = true;
                        key = new Key(context, screenWidth, screenHeight, row, parser);

                        // Return key.
                        if (key.getCode() == -13 && returnKeyBackground != 0) {
                            // This applies only when setStyle has already set returnKeyBackground;
                            // otherwise applyKeyColors sets it later.
                            key.setBackgroundColor(returnKeyBackground);
                        }

                        // A key's left edge is the end of the previous key plus this key's
                        // horizontal space. With 4 px spacing and 100 px keys, the first key
                        // starts at 4 and the second at 108.
                        x += key.getHorizontalSpace();
                        key.setLeft(x);
                        keys.add(key);

                        if (row != null) {
                            row.keys.add(key);
                        }
                        // Shift key.
                        if (key.getCode() == 6399) {
                            shiftKey = key;
                        }
                        // Set the return key object for events.
                        if (key.getCode() == -13) {
                            returnKey = key;
                        }

                    } else if ("PopKey".equals(name)) {
                        inPopup = true;

                        if (key != null) {
                            // PopKey entries attach to the most recent ZugaKey; one that appears
                            // before any key is ignored.
                            key.addPopup(res, parser);
                        }

                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (inPopup) {
                        inPopup = false;

                    } else if (inKey) {
                        inKey = false;
                        // On the key's closing tag, x moves past the key's width and the row's end
                        // is compared with minWidth to track the widest row.
                        x += key.getWidth();
                        if (x > minWidth) {
                            minWidth = x;
                        }

                    } else if (inRow) {
                        inRow = false;
                        // The next row starts below this row's key height plus its vertical space.
                        y += row.keyHeight + row.verticalSpace;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse error stops reading and keeps the rows and keys parsed so far.
            e.printStackTrace();
        }

        // totalHeight ends below the last closed row, including its vertical space.
        totalHeight = y;
    }

    /**
     * <p>Get the attributes of the ZugaKeyboard element
     * and store them in keyboard members.</p>
     */
    private void readAttributes(Resources res, XmlResourceParser parser) {

        // Attributes are read from the current element through the ZugaKeyboard styleable, and the
        // array is recycled at the end.
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.ZugaKeyboard);

        keyWidth = readDimension(a, R.styleable.ZugaKeyboard_keyWidth, screenWidth, screenWidth / 10);
        // Height defaults to 50 raw pixels here, unlike width, which defaults to a tenth of the
        // screen width.
        keyHeight = readDimension(a, R.styleable.ZugaKeyboard_keyHeight, screenHeight, 50);
        horizontalSpace = readDimension(a, R.styleable.ZugaKeyboard_horizontalSpace, screenWidth, 0);
        verticalSpace = readDimension(a, R.styleable.ZugaKeyboard_verticalSpace, screenHeight, 0);

        // peekValue keeps only a real resource reference. 0 means none, and rows then use only
        // their own.
        TypedValue keyBgValue = a.peekValue(R.styleable.ZugaKeyboard_keyBackground);
        keyBackgroundRes = (keyBgValue == null) ? 0 : keyBgValue.resourceId;

        direction = a.getInteger(R.styleable.ZugaKeyboard_direction, 1);
        showSecondaryLabel = a.getBoolean(R.styleable.ZugaKeyboard_showSecondaryLabel, false);
        showPopUp = a.getBoolean(R.styleable.ZugaKeyboard_showPopUp, false);

        // Label sizes default to 30 and 10 pixels.
        primaryLabelSize = a.getDimensionPixelSize(R.styleable.ZugaKeyboard_primaryLabelSize, 30);
        secondaryLabelSize = a.getDimensionPixelSize(R.styleable.ZugaKeyboard_secondaryLabelSize, 10);

        a.recycle();
    }

    /**
     * <p>Applies the background, colors and icons of the given
     * style to the keyboard, its rows and keys.</p>
     */
    public void setStyle(int style) {

        // These values come straight from the style resource, not from the layout XML.
        TypedArray a = getContext().obtainStyledAttributes(style,
                R.styleable.ZugaKeyboard);

        boardBackground = a.getDrawable(R.styleable.ZugaKeyboard_boardBackground);
        setBackground(boardBackground);
        primaryLabelColor = a.getColor(R.styleable.ZugaKeyboard_primaryLabelColor, Color.WHITE);
        secondaryLabelColor = a.getColor(R.styleable.ZugaKeyboard_secondaryLabelColor, Color.LTGRAY);
        popupBackground = a.getColor(R.styleable.ZugaKeyboard_popupBackground, Color.BLACK);
        returnKeyBackground = a.getColor(R.styleable.ZugaKeyboard_returnKeyBg, Color.GRAY);
        returnKeyColor = a.getColor(R.styleable.ZugaKeyboard_returnKeyBg, Color.parseColor("#4396ec"));
        // Stored for the drawables looked up in applyKeyColors and setShifted.
        styleRes = style;
        a.recycle();

        // Rows parsed later take these colors as defaults through the KeyRow constructor, but
        // applyKeyColors reaches only the keys that exist now.
        applyRowColors();
        applyKeyColors();

        invalidate();
    }

    /**
     * <p>Called in {@link #setStyle(int)}: {@link #applyRowColors()} and
     * {@link #applyKeyColors()} use the style values to color rows and keys.</p>
     */
    private void applyRowColors() {
        // Row colors are overwritten even if the Row element set its own.
        for (KeyRow row : rows) {
            row.primaryLabelColor = primaryLabelColor;
            row.secondaryLabelColor = secondaryLabelColor;
        }
    }
    private void applyKeyColors() {
        for (Key key : keys) {
            key.setColors(primaryLabelColor, secondaryLabelColor);

            // Code -13 gets the return background, 6399 gets the style's drawable 1 and -68 gets
            // drawable 2 from KeyBackgrounds. Other keys get only the label colors.
            if (key.getCode() == -13) {
                key.setBackgroundColor(returnKeyBackground);

            } else if (key.getCode() == 6399) {
                key.setIcon(ContextCompat.getDrawable(getContext(), KeyBackgrounds.getKeyDrawable(styleRes, 1)));

            } else if (key.getCode() == -68) {
                key.setIcon(ContextCompat.getDrawable(getContext(), KeyBackgrounds.getKeyDrawable(styleRes, 2)));

            }
        }
    }

    /**
     * <p>Reads a dimension, or a fraction of baseValue, or returns defValue.
     * Called by {@link #readAttributes(Resources, XmlResourceParser)} and
     * the KeyRow constructor.</p>
     */
    static int readDimension(TypedArray a, int id, int baseValue, int defValue) {
        // A missing attribute, or one of another type, returns defValue. A TYPE_DIMENSION value is
        // converted to pixels. A TYPE_FRACTION value is scaled by baseValue for both plain and
        // parent fractions, so 10% of a 1080 px width gives 108.
        int result = defValue;
        TypedValue v = a.peekValue(id);
        if (v == null) {
            return result;
        }
        if (v.type == TypedValue.TYPE_DIMENSION) {
            result = a.getDimensionPixelOffset(id, defValue);

        } else if (v.type == TypedValue.TYPE_FRACTION) {
            result = Math.round(a.getFraction(id, baseValue, baseValue, defValue));
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the sizes offered by the measure specs whatever their mode; totalHeight
        // and minWidth play no part here.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Handles an entered key: toggles shift or
     * notifies the listener.
     */
    public void onKey(int code, String label) {
        // Code 6399 toggles shift and is never forwarded to the listener.
        if (code == 6399) {
            setShifted(!shifted);

        } else if (code == -13 && returnKeyState != 5) {
            if (listener != null) {
                listener.onKey(code, label);
            }

        } else {
            if (listener != null) {
                listener.onKey(code, label);
            }
            // With tempShift set, entering any other key while shifted drops back to lower case,
            // giving one shifted key per shift press.
            if (shifted && tempShift) {
                setShifted(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getActionIndex picks the pointer that went up or down for pointer actions. For moves it
        // is 0, so the first pointer's position is used.
        int index = event.getActionIndex();
        float eventX = event.getX(index),
                eventY = event.getY(index);
        int action = event.getActionMasked();
        /*
         *  If a PopupWindow is showing, update the touch coords
         *  or enter its selection.
         */
        if (activePopup != null && activePopup.isShown()) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The stored position changes only when hitTest accepts the move, so it stays the
                // reference point for the next move. The event is consumed so no key underneath
                // reacts.
                if (activePopup.hitTest(eventX, eventY, touchX, touchY)) {
                    touchX = eventX;
                    touchY = eventY;
                }
                return true;

            } else {
                // Any other action enters the popup's current selection and closes it. ACTION_UP
                // ends here, so releaseKey does not also enter the long-pressed key; other actions
                // continue to normal key handling.
                Key.KeyPopup popup = activePopup.getCurrentSelection();

                onKey(popup.code, popup.text);

                activePopup.dismiss();
                if (action == MotionEvent.ACTION_UP) {
                    return true;
                }
            }
        }

        Key currentKey = findKeyAt(eventX, eventY);
        // Every event reaches the detector, which drives long press and double tap, before the
        // switch below.
        gestureDetector.onTouchEvent(event);

        switch (action) {
            // Keys are entered on release, not on press. Any lifted finger or a cancelled gesture
            // also stops key repeat.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // releaseKey enters the key under the lifting pointer, or that key's popup
                // selection. These actions return before showPopup, so no preview is reopened.
                releaseKey(currentKey);
                // Removing the callback and dropping the runnable ends key repeat; the next long
                // press creates a fresh RepeatRunnable.
                if (handler != null && repeatRunnable != null) {
                    handler.removeCallbacks(repeatRunnable);
                    repeatRunnable = null;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // Only feedback here; the key is entered later, on release.
                pressKey(currentKey);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return true;
        }

        // After a down or a move, the key under the finger gets its preview popup; moving off
        // every key closes and forgets all popups.
        if (currentKey != null) {
            showPopup(currentKey);

        } else {
            dismissPopups();
        }

        return true;
    }

    private void dismissPopups() {
        // Each entry is removed as well as dismissed. The next showPopup builds a new window, and
        // a long press before that finds no popup to open.
        Iterator<Map.Entry<Key, KeyPopupWindow>> it = popupMap.entrySet().iterator();

        while (it.hasNext()) {
            KeyPopupWindow popup = it.next().getValue();

            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }

            it.remove();
        }
    }

    private Key findKeyAt(float eventX, float eventY) {
        for (Key key : keys) {
            if (key.contains(eventX, eventY)) {
                return key;
            }
        }
        return null;
    }

    private void pressKey(Key key) {
        if (key != null) {
            playKeySound(key);
            vibrate();
        }
    }

    private void playKeySound(Key key) {
        if (playSound) {
            int soundId;

            // Keys 6399, -13 and -58 use the modifier sample, -68 the delete sample, and all
            // others the click sample.
            if (key.getCode() == 6399
                    || key.getCode() == -13
                    || key.getCode() == -58) {
                soundId = modifierSoundId;

            } else if (key.getCode() == -68) {
                soundId = deleteSoundId;

            } else {
                soundId = clickSoundId;
            }

            // Half volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundId, .5f, .5f, 0, 0, 1);
        }
    }

    /*
     * On release calls onKey() with the key or popup selection
     * to notify listeners.
     */
    private void releaseKey(Key key) {
        if (key != null) {
            // A key with a popup window enters the popup's current selection if the popup reports
            // itself shown, which onLongPress sets with setShown(true). Otherwise the key itself
            // is entered. Either way the window is dismissed but stays in popupMap.
            KeyPopupWindow popup = popupMap.get(key);

            if (popup != null) {
                if (popup.isShown()) {
                    Key.KeyPopup popupKey = popup.getCurrentSelection();

                    // A null selection enters nothing.
                    if (popupKey != null) {
                        onKey(popupKey.code, popupKey.text);
                    }

                } else {
                    onKey(key.getCode(), key.getLabel());
                }

                popup.dismiss();

            } else {
                onKey(key.getCode(), key.getLabel());
            }
        }
    }

    private void showPopup(Key key) {
        // Keys without popups enabled get no preview window.
        if (!key.isPopupEnabled()) {
            return;
        }

        KeyPopupWindow popup = popupMap.get(key);

        // A window is created once per key and reused until dismissPopups clears the map; its text
        // size and color are fixed at creation.
        if (popup == null) {
            popup = new KeyPopupWindow(getContext(), popupBackground, returnKeyColor);
            popup.setTextSize(key.getLabelSize());
            popup.setTextColor(primaryLabelColor);
            popupMap.put(key, popup);
        }

        Rect bounds = key.getBounds();
        popup = popupMap.get(key);
        popup.setKeySize(key.getWidth(), key.getHeight());
        // The preview holds a single entry, the key's own code and label; onLongPress later
        // replaces it with the key's popup list.
        popup.setPopups(key.getDirection(), new Key.KeyPopup[]{new Key.KeyPopup(key.getCode(), key.getLabel())});

        // The position is the view's location in its window plus the key bounds, with the popup's
        // bottom on the key's bottom. A view at y 1200, a key ending at 150 and a 200 px popup
        // give 1150.
        int[] coords = new int[2];
        getLocationInWindow(coords);
        coords[0] += bounds.left;
        coords[1] += bounds.bottom - popup.getHeight();

        popup.showAtLocation(this, Gravity.NO_GRAVITY, coords[0], coords[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each key draws itself; the board background is the view background set in setStyle.
        for (Key key : keys) {
            key.draw(canvas);
        }
    }
    public void setReturnKeyState(int state) {
        // Without a parsed return key the state is not stored, so onKey keeps using the previous
        // value.
        if (returnKey == null) {
            return;
        }
        returnKeyState = state;

        // State 5 gets the key_ctrl_bg drawable; any other state goes back to the style's return
        // color.
        if (state == 5) {
            returnKey.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.key_ctrl_bg));
        } else {
            returnKey.setBackgroundColor(returnKeyBackground);
        }

        Context context = getContext();
        // Set the single displayed drawable icon.
        switch (state) {
            case 1:
                returnKey.setIcon(ContextCompat.getDrawable(context, R.drawable.sym_keyboard_return));
            break;
            case 2:
                returnKey.setIcon(ContextCompat.getDrawable(context, R.drawable.sym_keyboard_return_done));
            break;
            case 3:
                returnKey.setIcon(ContextCompat.getDrawable(context, R.drawable.sym_keyboard_return_send));
            break;
            case 4:
                returnKey.setIcon(ContextCompat.getDrawable(context, R.drawable.sym_keyboard_return_search));
            break;
            default:
            break;
        }

        // Only the return key's area is redrawn.
        invalidate(returnKey.getBounds());
    }
    /**
     * Replaces any previous listener. With none set, entered keys still update shift but reach
     * nobody.
     */
    public void setListener(KeyListener listener) {
        this.listener = listener;
    }
    /**
     * Receives each entered key, whether from a release, a popup selection or a repeat tick.
     */
    public interface KeyListener {
        /**
         * <p>Called with the code and label
         *  of an entered key.</p> */
        void onKey(int code, String label);
    }

    /**
     * Handles double tap on the shift key and long press.
     * <p>Long presses repeat repeatable keys or open the
     * key's {@link KeyPopupWindow KeyPopupWindow}.</p>
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The key found by the most recent onDown or onLongPress; onDoubleTap reads it.
         */
        private Key key;

        @Override
        public boolean onDown(MotionEvent event) {
            key = findKeyAt(event.getX(), event.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            boolean handled = false;

            // A double tap on the shift key sets shift rather than toggling it.
            if (key != null && key.getCode() == 6399) {
                setShifted(true);
                handled = true;
            }

            return handled;
        }
        @Override
        public void onLongPress(MotionEvent event) {
            // touchX and touchY become the reference for hitTest in onTouchEvent while the popup
            // is open.
            touchX = event.getX();
            touchY = event.getY();
            key = findKeyAt(touchX, event.getY());

            if (key != null) {
                // Repeatable.
                if (key.isRepeatable()) {
                    // The handler is made lazily on the thread running onLongPress and then
                    // reused.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // An existing runnable is reused, so a repeat that is still running keeps its
                    // original key.
                    if (repeatRunnable == null) {
                        repeatRunnable = new RepeatRunnable(key);
                    }
                    // The first repeat comes after 100 ms; RepeatRunnable then reschedules itself
                    // every 100 ms.
                    handler.postDelayed(repeatRunnable, 100);
                    // Popups.
                } else {
                    // Only a key that already has a window from showPopup opens one. The window
                    // switches from the preview entry to the key's popup list at its default
                    // index, and becomes activePopup for onTouchEvent.
                    KeyPopupWindow popup = popupMap.get(key);
                    if (popup != null) {
                        popup.setPopups(key.getDirection(), key.getPopups());
                        popup.setSelection(key.getDefaultPopIndex());
                        popup.setShown(true);
                        activePopup = popup;
                    }
                }
            }

        }


    }

    /**
     * <p>Posted in {@link
     * com.solranor.keyboard.Keyboard.GestureListener#onLongPress(MotionEvent)
     * GestureListener.onLongPress(MotionEvent)} for
     * keys with their repeatable attributes set.
     * </p>
     */
    private class RepeatRunnable implements Runnable {

        private final Key key;

        RepeatRunnable(Key key) {
            this.key = key;
        }

        @Override
        public void run() {
            // Each tick enters the key, plays the press sound and vibrates, then posts itself
            // again. It stops only when onTouchEvent removes it from the handler.
            if (key != null) {
                onKey(key.getCode(), key.getLabel());
                pressKey(key);
            }

            if (handler != null) {
                handler.postDelayed(this, 100);
            }
        }
    }

    /**
     * <p>Key Row configuration object. Attributes not
     * set on the row are taken from the keyboard.
     * </p> */
    public static class KeyRow {

        /**
         * Filled by parseLayout with the row's keys in order.
         */
        List<Key> keys = new ArrayList<Key>();
        public int primaryLabelColor, primaryLabelSize,
                secondaryLabelColor, secondaryLabelSize;
        int keyHeight,
                keyWidth,
                horizontalSpace,
                top,
                verticalSpace;
        public boolean showSecondaryLabel;
        boolean showPopUp;
        int keyBackgroundRes,
                direction;

        /**
         *
         * @param res The resources.
         * @param kb The parent keyboard object.
         * @param parser The layout xml.
         * @param y The vertical position of the row.
         */
        KeyRow(Resources res, Keyboard kb, XmlResourceParser parser, int y) {
            // Top edge in pixels: the y that parseLayout had reached when the Row element started.
            top = y;

            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.ZugaKeyboard);

            // Each value comes from the Row element if set, else from the keyboard's current
            // value, with fractions taken against the screen size.
            keyWidth = readDimension(a, R.styleable.ZugaKeyboard_keyWidth, kb.screenWidth, kb.keyWidth);
            keyHeight = readDimension(a, R.styleable.ZugaKeyboard_keyHeight, kb.screenHeight, kb.keyHeight);
            horizontalSpace = readDimension(a, R.styleable.ZugaKeyboard_horizontalSpace, kb.screenWidth, kb.horizontalSpace);
            verticalSpace = readDimension(a, R.styleable.ZugaKeyboard_verticalSpace, kb.screenHeight, kb.verticalSpace);

            primaryLabelColor = a.getColor(R.styleable.ZugaKeyboard_primaryLabelColor, kb.primaryLabelColor);
            primaryLabelSize = a.getDimensionPixelSize(R.styleable.ZugaKeyboard_primaryLabelSize, kb.primaryLabelSize);
            TypedValue keyBgValue = a.peekValue(R.styleable.ZugaKeyboard_keyBackground);
            keyBackgroundRes = (keyBgValue == null) ? 0 : keyBgValue.resourceId;
            // A row without its own background reference uses the keyboard's, if there is one.
            if (keyBackgroundRes == 0 && kb.keyBackgroundRes != 0) {
                keyBackgroundRes = kb.keyBackgroundRes;
            }
            direction = a.getInt(R.styleable.ZugaKeyboard_direction, kb.direction);
            showSecondaryLabel = a.getBoolean(R.styleable.ZugaKeyboard_showSecondaryLabel, kb.showSecondaryLabel);
            secondaryLabelColor = a.getColor(R.styleable.ZugaKeyboard_secondaryLabelColor, kb.secondaryLabelColor);
            secondaryLabelSize = a.getDimensionPixelOffset(R.styleable.ZugaKeyboard_secondaryLabelSize, kb.secondaryLabelSize);

            showPopUp = a.getBoolean(R.styleable.ZugaKeyboard_showPopUp, kb.showPopUp);

            a.recycle();
        }
    }
}
