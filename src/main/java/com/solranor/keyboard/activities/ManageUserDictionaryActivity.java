/*
 * Shows the keyboard_content_area layout and places a ManageUserDictionaryFragment into
 * content_area, keeping a reference to that fragment in a field.
 */
package com.solranor.keyboard.activities;

import android.os.Bundle;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.solranor.R;
import com.solranor.keyboard.fragments.ManageUserDictionaryFragment;

public class ManageUserDictionaryActivity extends FragmentActivity{

    /**
     * Points to the instance created in the latest onCreate.
     */
    ManageUserDictionaryFragment dictionaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_content_area);
        dictionaryFragment = new ManageUserDictionaryFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in content_area, such as one restored by the fragment
        // manager.
        ft.replace(R.id.content_area, dictionaryFragment);
        ft.commit();
    }
}
