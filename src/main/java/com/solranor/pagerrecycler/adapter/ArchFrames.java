/*
 * A fixed, ordered table of the arch drawable resource ids used as animation frames.
 */
package com.solranor.pagerrecycler.adapter;

import com.solranor.pagerrecycler.R;

/**
 * The position in frames is the frame number. The refresh header indexes it by how far the pull
 * has gone past the header size.
 */
public class ArchFrames {
    /**
     * Entries run from arch_00 to arch_33 in order. The header bind only reads indexes 0 to 26, so
     * the later entries are never picked by that path.
     */
    public static final int[] frames = {
            R.mipmap.arch_00,
            R.mipmap.arch_01,
            R.mipmap.arch_02,
            R.mipmap.arch_03,
            R.mipmap.arch_04,
            R.mipmap.arch_05,
            R.mipmap.arch_06,
            R.mipmap.arch_07,
            R.mipmap.arch_08,
            R.mipmap.arch_09,
            R.mipmap.arch_10,
            R.mipmap.arch_11,
            R.mipmap.arch_12,
            R.mipmap.arch_13,
            R.mipmap.arch_14,
            R.mipmap.arch_15,
            R.mipmap.arch_16,
            R.mipmap.arch_17,
            R.mipmap.arch_18,
            R.mipmap.arch_19,
            R.mipmap.arch_20,
            R.mipmap.arch_21,
            R.mipmap.arch_22,
            R.mipmap.arch_23,
            R.mipmap.arch_24,
            R.mipmap.arch_25,
            R.mipmap.arch_26,
            R.mipmap.arch_27,
            R.mipmap.arch_28,
            R.mipmap.arch_29,
            R.mipmap.arch_30,
            R.mipmap.arch_31,
            R.mipmap.arch_32,
            R.mipmap.arch_33
    };
}
