/*
 * Maps bracketed emoji code strings to drawable resources and hands out decoded bitmaps for them,
 * keeping each bitmap only through a weak reference so the garbage collector may reclaim it. One
 * shared instance is created on the first request. Its constructor starts a background thread that
 * walks two parallel arrays, decoding each resource and filling both maps. hasEmoji answers from
 * the code-to-resource map, so it reports a code only once the preload thread has reached it.
 * getBitmap reads the weak cache and, when the entry is absent or cleared, decodes the resource
 * again and caches the result.
 */
package com.solranor.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solranor.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EmojiCache {
    /**
     * Set on the first getInstance call and returned unchanged by every later call, whatever
     * Context those later calls pass.
     */
    private static EmojiCache instance;
    /**
     * Parallel to emojiCodes: index i here is the drawable for emojiCodes[i], so index 0 pairs
     * emoji_1f30e with "[1f30e]". Both arrays must keep the same length and order. The preload
     * loop is bounded by this array's length and indexes emojiCodes with the same i, so an entry
     * added here without a matching code throws during preload.
     */
    private int[] resourceIds = {
        R.drawable.emoji_1f30e, R.drawable.emoji_1f31c, R.drawable.emoji_1f31e,
        R.drawable.emoji_1f31f, R.drawable.emoji_1f339, R.drawable.emoji_1f347,
        R.drawable.emoji_1f349, R.drawable.emoji_1f34c, R.drawable.emoji_1f34e,
        R.drawable.emoji_1f350, R.drawable.emoji_1f354, R.drawable.emoji_1f355,
        R.drawable.emoji_1f357, R.drawable.emoji_1f35a, R.drawable.emoji_1f35c,
        R.drawable.emoji_1f35e, R.drawable.emoji_1f35f, R.drawable.emoji_1f366,
        R.drawable.emoji_1f36b, R.drawable.emoji_1f36c, R.drawable.emoji_1f36d,
        R.drawable.emoji_1f377, R.drawable.emoji_1f37a, R.drawable.emoji_1f37b,
        R.drawable.emoji_1f37c, R.drawable.emoji_1f381, R.drawable.emoji_1f382,
        R.drawable.emoji_1f383, R.drawable.emoji_1f384, R.drawable.emoji_1f385,
        R.drawable.emoji_1f3a4, R.drawable.emoji_1f3b1, R.drawable.emoji_1f3b2,
        R.drawable.emoji_1f3b8, R.drawable.emoji_1f3b9, R.drawable.emoji_1f3c0,
        R.drawable.emoji_1f3e7, R.drawable.emoji_1f400, R.drawable.emoji_1f404,
        R.drawable.emoji_1f405, R.drawable.emoji_1f407, R.drawable.emoji_1f408,
        R.drawable.emoji_1f409, R.drawable.emoji_1f40c, R.drawable.emoji_1f40d,
        R.drawable.emoji_1f40e, R.drawable.emoji_1f410, R.drawable.emoji_1f411,
        R.drawable.emoji_1f412, R.drawable.emoji_1f413, R.drawable.emoji_1f415,
        R.drawable.emoji_1f416, R.drawable.emoji_1f417, R.drawable.emoji_1f418,
        R.drawable.emoji_1f41b, R.drawable.emoji_1f41e, R.drawable.emoji_1f41f,
        R.drawable.emoji_1f422, R.drawable.emoji_1f423, R.drawable.emoji_1f428,
        R.drawable.emoji_1f42b, R.drawable.emoji_1f42d, R.drawable.emoji_1f42e,
        R.drawable.emoji_1f42f, R.drawable.emoji_1f430, R.drawable.emoji_1f431,
        R.drawable.emoji_1f434, R.drawable.emoji_1f435, R.drawable.emoji_1f436,
        R.drawable.emoji_1f437, R.drawable.emoji_1f438, R.drawable.emoji_1f43a,
        R.drawable.emoji_1f43b, R.drawable.emoji_1f43c, R.drawable.emoji_1f44a,
        R.drawable.emoji_1f44b, R.drawable.emoji_1f44c, R.drawable.emoji_1f44d,
        R.drawable.emoji_1f44e, R.drawable.emoji_1f44f, R.drawable.emoji_1f463,
        R.drawable.emoji_1f468, R.drawable.emoji_1f469, R.drawable.emoji_1f46a,
        R.drawable.emoji_1f46b, R.drawable.emoji_1f46c, R.drawable.emoji_1f46d,
        R.drawable.emoji_1f46e, R.drawable.emoji_1f46f, R.drawable.emoji_1f48a,
        R.drawable.emoji_1f48b, R.drawable.emoji_1f48c, R.drawable.emoji_1f48d,
        R.drawable.emoji_1f491, R.drawable.emoji_1f493, R.drawable.emoji_1f494,
        R.drawable.emoji_1f4a1, R.drawable.emoji_1f4a3, R.drawable.emoji_1f4a8,
        R.drawable.emoji_1f4a9, R.drawable.emoji_1f4aa, R.drawable.emoji_1f4ad,
        R.drawable.emoji_1f4af, R.drawable.emoji_1f4b0, R.drawable.emoji_1f4bb,
        R.drawable.emoji_1f4d6, R.drawable.emoji_1f4f1, R.drawable.emoji_1f4f7,
        R.drawable.emoji_1f4fa, R.drawable.emoji_1f4fb, R.drawable.emoji_1f528,
        R.drawable.emoji_1f52a, R.drawable.emoji_1f52b, R.drawable.emoji_1f600,
        R.drawable.emoji_1f601, R.drawable.emoji_1f602, R.drawable.emoji_1f603,
        R.drawable.emoji_1f604, R.drawable.emoji_1f605, R.drawable.emoji_1f606,
        R.drawable.emoji_1f607, R.drawable.emoji_1f608, R.drawable.emoji_1f609,
        R.drawable.emoji_1f60a, R.drawable.emoji_1f60b, R.drawable.emoji_1f60c,
        R.drawable.emoji_1f60d, R.drawable.emoji_1f60e, R.drawable.emoji_1f60f,
        R.drawable.emoji_1f610, R.drawable.emoji_1f611, R.drawable.emoji_1f612,
        R.drawable.emoji_1f613, R.drawable.emoji_1f614, R.drawable.emoji_1f615,
        R.drawable.emoji_1f616, R.drawable.emoji_1f617, R.drawable.emoji_1f618,
        R.drawable.emoji_1f619, R.drawable.emoji_1f61a, R.drawable.emoji_1f61b,
        R.drawable.emoji_1f61c, R.drawable.emoji_1f61d, R.drawable.emoji_1f61e,
        R.drawable.emoji_1f61f, R.drawable.emoji_1f620, R.drawable.emoji_1f621,
        R.drawable.emoji_1f622, R.drawable.emoji_1f623, R.drawable.emoji_1f624,
        R.drawable.emoji_1f625, R.drawable.emoji_1f626, R.drawable.emoji_1f627,
        R.drawable.emoji_1f628, R.drawable.emoji_1f629, R.drawable.emoji_1f62a,
        R.drawable.emoji_1f62b, R.drawable.emoji_1f62c, R.drawable.emoji_1f62d,
        R.drawable.emoji_1f62e, R.drawable.emoji_1f62f, R.drawable.emoji_1f630,
        R.drawable.emoji_1f631, R.drawable.emoji_1f632, R.drawable.emoji_1f633,
        R.drawable.emoji_1f634, R.drawable.emoji_1f635, R.drawable.emoji_1f636,
        R.drawable.emoji_1f637, R.drawable.emoji_1f638, R.drawable.emoji_1f639,
        R.drawable.emoji_1f63a, R.drawable.emoji_1f63b, R.drawable.emoji_1f63c,
        R.drawable.emoji_1f63d, R.drawable.emoji_1f63e, R.drawable.emoji_1f63f,
        R.drawable.emoji_1f640, R.drawable.emoji_1f648, R.drawable.emoji_1f649,
        R.drawable.emoji_1f64a, R.drawable.emoji_1f64f, R.drawable.emoji_1f6bd,
        R.drawable.emoji_1f6bf, R.drawable.emoji_1f6c1, R.drawable.emoji_2601,
        R.drawable.emoji_2614, R.drawable.emoji_2615, R.drawable.emoji_261d,
        R.drawable.emoji_263a, R.drawable.emoji_26bd, R.drawable.emoji_2709,
        R.drawable.emoji_270a, R.drawable.emoji_270b, R.drawable.emoji_270c,
        R.drawable.emoji_2744
    };

    /**
     * Keys include the square brackets, so lookups must pass the bracketed form, for example
     * "[2744]" rather than "2744".
     */
    private String[] emojiCodes = {
        "[1f30e]", "[1f31c]", "[1f31e]", "[1f31f]", "[1f339]", "[1f347]",
        "[1f349]", "[1f34c]", "[1f34e]", "[1f350]", "[1f354]", "[1f355]",
        "[1f357]", "[1f35a]", "[1f35c]", "[1f35e]", "[1f35f]", "[1f366]",
        "[1f36b]", "[1f36c]", "[1f36d]", "[1f377]", "[1f37a]", "[1f37b]",
        "[1f37c]", "[1f381]", "[1f382]", "[1f383]", "[1f384]", "[1f385]",
        "[1f3a4]", "[1f3b1]", "[1f3b2]", "[1f3b8]", "[1f3b9]", "[1f3c0]",
        "[1f3e7]", "[1f400]", "[1f404]", "[1f405]", "[1f407]", "[1f408]",
        "[1f409]", "[1f40c]", "[1f40d]", "[1f40e]", "[1f410]", "[1f411]",
        "[1f412]", "[1f413]", "[1f415]", "[1f416]", "[1f417]", "[1f418]",
        "[1f41b]", "[1f41e]", "[1f41f]", "[1f422]", "[1f423]", "[1f428]",
        "[1f42b]", "[1f42d]", "[1f42e]", "[1f42f]", "[1f430]", "[1f431]",
        "[1f434]", "[1f435]", "[1f436]", "[1f437]", "[1f438]", "[1f43a]",
        "[1f43b]", "[1f43c]", "[1f44a]", "[1f44b]", "[1f44c]", "[1f44d]",
        "[1f44e]", "[1f44f]", "[1f463]", "[1f468]", "[1f469]", "[1f46a]",
        "[1f46b]", "[1f46c]", "[1f46d]", "[1f46e]", "[1f46f]", "[1f48a]",
        "[1f48b]", "[1f48c]", "[1f48d]", "[1f491]", "[1f493]", "[1f494]",
        "[1f4a1]", "[1f4a3]", "[1f4a8]", "[1f4a9]", "[1f4aa]", "[1f4ad]",
        "[1f4af]", "[1f4b0]", "[1f4bb]", "[1f4d6]", "[1f4f1]", "[1f4f7]",
        "[1f4fa]", "[1f4fb]", "[1f528]", "[1f52a]", "[1f52b]", "[1f600]",
        "[1f601]", "[1f602]", "[1f603]", "[1f604]", "[1f605]", "[1f606]",
        "[1f607]", "[1f608]", "[1f609]", "[1f60a]", "[1f60b]", "[1f60c]",
        "[1f60d]", "[1f60e]", "[1f60f]", "[1f610]", "[1f611]", "[1f612]",
        "[1f613]", "[1f614]", "[1f615]", "[1f616]", "[1f617]", "[1f618]",
        "[1f619]", "[1f61a]", "[1f61b]", "[1f61c]", "[1f61d]", "[1f61e]",
        "[1f61f]", "[1f620]", "[1f621]", "[1f622]", "[1f623]", "[1f624]",
        "[1f625]", "[1f626]", "[1f627]", "[1f628]", "[1f629]", "[1f62a]",
        "[1f62b]", "[1f62c]", "[1f62d]", "[1f62e]", "[1f62f]", "[1f630]",
        "[1f631]", "[1f632]", "[1f633]", "[1f634]", "[1f635]", "[1f636]",
        "[1f637]", "[1f638]", "[1f639]", "[1f63a]", "[1f63b]", "[1f63c]",
        "[1f63d]", "[1f63e]", "[1f63f]", "[1f640]", "[1f648]", "[1f649]",
        "[1f64a]", "[1f64f]", "[1f6bd]", "[1f6bf]", "[1f6c1]", "[2601]",
        "[2614]", "[2615]", "[261d]", "[263a]", "[26bd]", "[2709]",
        "[270a]", "[270b]", "[270c]", "[2744]" 
    };
    
    /**
     * The background preload thread writes this map while callers read it, hence the concurrent
     * map. Values are weak, so a key can be present while its bitmap has already been collected;
     * getBitmap handles that case.
     */
    private Map<String, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>();
    /**
     * Only the preload loop writes here; getBitmap never adds entries, so this map tracks preload
     * progress rather than what has been decoded on demand.
     */
    private Map<String, Integer> resourceIdMap = new ConcurrentHashMap<String, Integer>();
    
    /**
     * The context is captured by the runnable and used on the background thread to reach
     * resources, so preloading continues after the constructor returns.
     */
    private EmojiCache(final Context context) {
        // Preload all emoji bitmaps and their code-to-resource mapping in the background
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (int i=0; i<resourceIds.length; i++) {
                    // decodeResource can return null. The reference then holds null, and getBitmap
                    // treats it like a cleared entry and decodes again.
                    bitmapCache.put(emojiCodes[i], new WeakReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), resourceIds[i])));
                    // Written after the bitmap entry for the same code, so once hasEmoji returns
                    // true for a code, the bitmap map already has a key for it, though its bitmap
                    // may since have been collected.
                    resourceIdMap.put(emojiCodes[i], resourceIds[i]);
                }
            }
        };
        (new Thread(r)).start();
    }
    
    public boolean hasEmoji(String emoji) {
        // Returns false both for codes not in emojiCodes and for valid codes the preload has not
        // yet reached.
        return resourceIdMap.containsKey(emoji);
    }
    
    /**
     * The context from the first call is the one the preload thread keeps using. No locking is
     * done here, so the null check and assignment are not atomic.
     */
    public static EmojiCache getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiCache(context);
        }
        return instance;
    }
    
    /**
     * The code must be one of emojiCodes, though the preload need not have reached it yet. For an
     * unknown code, indexOf returns -1 and the array lookup throws ArrayIndexOutOfBoundsException.
     */
    public Bitmap getBitmap(Context context, String code) {
        Bitmap bitmap;
        // A null reference means no entry exists yet for this code, because the preload has not
        // stored it.
        WeakReference<Bitmap> ref = bitmapCache.get(code);
        if (ref == null) {
            // Finds the code's position by a linear search of a list view over emojiCodes and uses
            // that position into resourceIds. For example, "[1f31c]" sits at index 1, so
            // emoji_1f31c is decoded.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceIds[Arrays.asList(emojiCodes).indexOf(code)]);
            // Only a successful decode is cached, so a failed decode leaves the key absent and the
            // next call tries again.
            if (bitmap != null) {
                bitmapCache.put(code, new WeakReference<Bitmap>(bitmap));
            }
        }
        else {
            // The referent may have been cleared by the garbage collector since it was cached, or
            // may have been null from the start.
            bitmap = ref.get();
            if (bitmap == null) {
                // Decodes again and replaces the cleared reference with a new weak one, so the
                // next call can hit the cache if this bitmap is still strongly held somewhere.
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceIds[Arrays.asList(emojiCodes).indexOf(code)]);
                bitmapCache.put(code, new WeakReference<Bitmap>(bitmap));
            }
        }
        // The cache holds the result only weakly. A caller that wants later calls to reuse it must
        // keep its own strong reference.
        return bitmap;
    }
}
