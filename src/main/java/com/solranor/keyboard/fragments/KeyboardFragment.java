/*
 * Builds the keyboard panel from one layout that holds the keyboard view, a candidate view and the
 * area around it. The keyboard view reports showing and hiding to this fragment, which passes them
 * on to a host activity implementing PanelListener and hides candidates when the keyboard hides.
 * Candidate actions decide whether taps on the candidate area close the candidate view.
 */
package com.solranor.keyboard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.R;
import com.solranor.keyboard.CandidateView;
import com.solranor.keyboard.ZugaKeyboardView;

public class KeyboardFragment extends Fragment implements View.OnClickListener,
        CandidateView.CandidateListener, ZugaKeyboardView.KeyboardVisibilityListener
{
    private ZugaKeyboardView keyboardView;
    private Fragment childFragment;
    private PanelListener listener;
    private CandidateView candidateView;
    private View candidateArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View panelView = inflater.inflate(R.layout.keyboard_layout, container, false);
        keyboardView = panelView.findViewById(R.id.zuga_keyboard_view);
        keyboardView.setKeyboardVisibilityListener(this);
        candidateView = panelView.findViewById(R.id.candidate_view);
        candidateView.setCandidateActionListener(this);
        candidateArea = panelView.findViewById(R.id.candidate_area);
        return panelView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A hosting screen that implements PanelListener hears the panel open and close.
        if (getActivity() instanceof PanelListener)
            listener = (PanelListener) getActivity();

        if (childFragment != null)
            getChildFragmentManager().beginTransaction().add(R.id.edit_area, childFragment).commit();

        // The keyboard starts hidden once the host activity has been created.
        keyboardView.setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        if (listener != null)
            listener.onPanelOpened();
    }

    @Override
    public void onHide() {
        // Candidates are hidden before the host hears of the close, so they never outlast the
        // keyboard.
        candidateView.hide();
        if (listener != null)
            listener.onPanelClosed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.candidate_area) {
            if (candidateView.isShowing())
                candidateView.hide();
        }
    }

    @Override
    public void onCandidateSelected(int action, String word) {
        // Action 2 makes the candidate area ignore taps, and action 3 routes its taps to onClick,
        // which hides a showing candidate view. Any other action leaves the area as it is.
        if (action == 2) {
            candidateArea.setOnClickListener(null);
            candidateArea.setClickable(false);
        } else if (action == 3) {
            candidateArea.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preferences are reloaded on every resume, so settings changed on other screens apply
        // when this one returns. The view is null before onCreateView.
        if (keyboardView != null)
            keyboardView.reloadPreferences(getActivity());
    }

    public interface PanelListener {
        void onPanelOpened();
        void onPanelClosed();
    }
}
