/*
 * Shows the sticker store screen by inflating one fixed layout, with no data or behavior of its
 * own.
 */
package com.solranor.keyboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.R;

public class StickerStoreFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_store_under_build, container, false);
    }
}
