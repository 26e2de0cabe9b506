/*
 * Shows a horizontal strip of word candidates beside the text cursor of a VerticalEditText and
 * reports choices to a CandidateListener. showCandidates replaces the adapter's list, sizes the
 * strip's height to the widest candidate, moves the view next to the cursor, then refreshes and
 * scrolls to the first entry. An empty list hides the view instead. Item clicks return through
 * onItemClick, which stores the first candidate as a user word paired with the Latin text set by
 * setLatin, then sends action 1. show and hide send actions 3 and 2 and update the showing flag. A
 * listener must be set before any of these run, because dispatchCandidate calls it directly.
 */
package com.solranor.keyboard;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.R;
import com.solranor.advancedtextview.VerticalEditText;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.keyboard.data.WordDictionary;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.widgets.ItemClickListener;
import com.solranor.widgets.ListAdapter;

import java.util.ArrayList;

/**
 * Must sit inside a RelativeLayout parent, because updateCursorPosition casts this view's layout
 * params to RelativeLayout.LayoutParams; any other parent throws a ClassCastException there.
 */
public class CandidateView extends FrameLayout implements ItemClickListener {
    private CandidateListener actionListener;
    private RecyclerView candidateList;
    private CandidateAdapter candidateAdapter;
    private LinearLayoutManager layoutManager;
    private TextPaint textPaint;
    private TextView latinText;
    private int screenWidth;
    private int listPadding;
    private int mode;
    /**
     * Holds 100 in dp until the constructor converts it to pixels in place; resizeList then uses
     * the converted value as the lowest list height.
     */
    private int minHeight = 100;

    private boolean showing = false;

    public CandidateView(Context context) {
        this(context, null);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // add candidate layout to this view
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.candidate_view, this);

        // initialize text paint to resize list
        View view = LayoutInflater.from(context).inflate(R.layout.candidate_item, this, false);
        VerticalTextView textView = view.findViewById(R.id.candidate_text);
        textPaint = textView.getTextPaint();
        latinText = findViewById(R.id.LatinText);

        candidateAdapter = new CandidateAdapter();

        candidateList = findViewById(R.id.candidateList);

        // Horizontal and not reversed, so the first candidate is at the start; showCandidates
        // scrolls back to position 0 after each refill.
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        candidateList.setLayoutManager(layoutManager);
        candidateList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));
        candidateList.setAdapter(candidateAdapter);
        candidateAdapter.setItemClickListener(this);
        candidateList.setMinimumHeight(minHeight);

        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // Converts in place, so at density 2 the 100 dp floor becomes 200 px and the 20 dp list
        // padding below becomes 40 px.
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeight, displayMetrics);
        listPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onItemClick(View itemView, int section, int position) {
        // save the selected candidate as a user word
        if (position == 0)
            WordDictionary.getInstance(getContext())
                    .addUserWord(candidateAdapter.getCandidate(position),
                            latinText.getText().toString());

        // Action 1 carries the chosen text, while show and hide send 3 and 2 with a null
        // candidate.
        dispatchCandidate(1,
                candidateAdapter.getCandidate(position));
    }

    public interface CandidateListener {
        public void onCandidateSelected(int action, String candidate);
    }

    public void setCandidateActionListener(CandidateListener listener) {
        actionListener = listener;
    }

    public void dispatchCandidate(int action, String candidate) {
        actionListener.onCandidateSelected(action, candidate);
    }

    public void showCandidates(ArrayList<String> list, VerticalEditText editText) {
        // An empty list hides the strip and empties the adapter; a null list throws here on
        // size().
        if (list.size() == 0) {
            hide();
        } else {
            // show runs first, so the listener hears action 3 before the list is refilled, resized
            // and placed at the cursor. The adapter is notified only after all data changes, so
            // the RecyclerView rebinds once against the finished list.
            show();

            // remove old candidates
            candidateAdapter.clearCandidates();

            // add new candidates
            candidateAdapter.addCandidates(list);

            // resize candidate list height
            resizeList(list);

            // update CandidateView location
            updateCursorPosition(editText);

            // notify data set changed
            candidateAdapter.notifyDataSetChanged();

            // scroll to select top candidate
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    // update CandidateView location
    private void updateCursorPosition(VerticalEditText editText) {
        // Offset of the cursor inside the edit text; adding the edit text's own window x turns it
        // into a window coordinate.
        int cursorX = editText.getCursorPosition();
        int cursorWidth = editText.getCursorWidth();

        int[] xy = new int[2];
        editText.getLocationInWindow(xy);

        // calculate cursor global position
        int globalX = xy[0] + cursorX;

        // modify CandidateView layout params
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) this.getLayoutParams();

        // Candidate list isn't overflow screen
        if (globalX + cursorWidth + this.getWidth() < screenWidth) {
            // Example: globalX 600, cursor 40, view width 300, screen 1080 gives 940 < 1080, so
            // the margin is 640, after the cursor. With globalX 800 the sum 1140 overflows, and
            // the margin is 500, before the cursor.
            params.leftMargin = globalX + cursorWidth;
        } else {    // overflow
            // Puts this view's right edge at the cursor's left. getWidth is the width from the
            // last layout pass, taken before the new list height is laid out.
            params.leftMargin = globalX - this.getWidth();
        }

        // set candidate layout params
        this.setLayoutParams(params);
    }

    public void setLatin(String latin) {
        // Null becomes an empty string, so onItemClick reads a non-null Latin text.
        if (latin == null)
            latin = "";
        latinText.setText(latin);
    }

    // resize list height by list text length
    private void resizeList(ArrayList<String> list) {
        // Items are VerticalTextViews laid out in a horizontal strip, so the widest measured
        // string sets the list's height. Example at density 2: widest text 150 px plus 40 px
        // padding is 190, below the 200 px floor, so the height is 200; a 250 px text gives 290.
        int listSize = list.size();
        int length = 0;

        for (int i = 0; i < listSize; ++i) {
            length = Math.max((int) textPaint.measureText(list.get(i)), length);
        }

        length += listPadding;

        // modify candidate list layout params
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) candidateList.getLayoutParams();
        params.height = Math.max(minHeight, length);

        // set candidate list layout params
        candidateList.setLayoutParams(params);
        // Requests layout of the whole frame, not only the list, so the new height also resizes
        // this view.
        requestLayout();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        dispatchCandidate(3, null);
        showing = true;
    }

    public void hide() {
        setVisibility(View.GONE);
        // Empties the candidate data; the next showCandidates refills it and notifies the adapter.
        candidateAdapter.clearCandidates();
        dispatchCandidate(2, null);
        showing = false;
    }

    public boolean isShowing(){
        return showing;
    }

    private class CandidateAdapter extends ListAdapter {
        private ArrayList<String> candidates = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.candidate_item, parent, false);
            return new CandidateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CandidateViewHolder candidateViewHolder = (CandidateViewHolder) holder;
            candidateViewHolder.setCandidate(getCandidate(position));

            candidateViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, so it follows later changes to
                    // the list. NO_POSITION is skipped, which RecyclerView reports while a holder
                    // is being removed or its data awaits a layout.
                    if(itemClickListener != null && candidateViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClick(v, 0, candidateViewHolder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return candidates != null ? candidates.size() : 0;
        }

        public void addCandidates(ArrayList<String> list) {
            candidates.addAll(list);
        }

        public String getCandidate(int position) {
            return candidates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void clearCandidates() {
            if (candidates != null)
                candidates.clear();
        }
    }

    private class CandidateViewHolder extends RecyclerView.ViewHolder {
        private VerticalTextView textView;

        CandidateViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.candidate_text);
        }

        public void setCandidate(String candidate) {
            textView.setText(candidate);
        }
    }
}
