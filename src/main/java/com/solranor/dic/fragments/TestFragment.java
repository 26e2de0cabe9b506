/*
 * Shows the fragment_test layout named in @ContentView; onCreateView only returns the view built
 * by BaseFragment and adds nothing to it.
 */
package com.solranor.dic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.dic.R;

import org.xutils.view.annotation.ContentView;

@ContentView(value = R.layout.fragment_test)
public class TestFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        return root;
    }
}
