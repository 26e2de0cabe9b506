/*
 * Shows StickerStoreFragment as the whole screen by adding it straight into the window's content
 * view, without inflating a layout of its own.
 */
package com.solranor.keyboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solranor.keyboard.fragments.StickerStoreFragment;

public class StickerStoreActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment f = new StickerStoreFragment();
        // android.R.id.content is the platform's root content frame, so no setContentView call is
        // needed.
        transaction.add(android.R.id.content, f);
        transaction.commit();
    }
}
