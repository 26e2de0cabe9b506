/*
 * Adapter for a row of suggested words read once, at construction, from a string resource.
 * setTextStyle stores a color and size that every bind applies to each item, and clicks go to the
 * inherited itemClickListener with 0 as the second argument and the current adapter position as
 * the third.
 */
package com.solranor.keyboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.R;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.widgets.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the words of a comma-separated string resource as vertical text items. split keeps empty
 * fields between commas as empty words but drops trailing ones.
 */
class FollowerWordAdapter extends ListAdapter {
    private ArrayList<String> words = new ArrayList<>();
    /**
     * Both style values stay 0 until setTextStyle runs, so items bound earlier get size 0 and
     * color 0.
     */
    private int textColor;
    private int textSize;

    FollowerWordAdapter(Context context) {
        // For example, "a,,b," yields three words: "a", "" and "b".
        Collections.addAll(words, context.getString(R.string.chat_word_selector_source).split(","));
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    /**
     * No range check of its own; an index outside 0 to size − 1 throws from ArrayList.get.
     */
    public String getWord(int index) {
        return words.get(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_item, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((WordViewHolder) holder).bind(getWord(position), textSize, textColor);

        // The position is read when the click happens rather than captured at bind time, so it
        // stays current after the list changes. It can be RecyclerView.NO_POSITION (-1) while a
        // layout is pending.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before a listener is set are dropped.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, 0, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The arguments come color first, then size, while bind takes size before color.
     */
    public void setTextStyle(int textColor, int textSize) {
        this.textColor = textColor;
        this.textSize = textSize;
        // Every holder carries the style, so all items are rebound.
        notifyDataSetChanged();
    }

    private class WordViewHolder extends RecyclerView.ViewHolder {
        private VerticalTextView textView;

        WordViewHolder(View itemView) {
            super(itemView);
            // The root view of follower_item must itself be a VerticalTextView, or this cast
            // throws.
            textView = (VerticalTextView) itemView;
        }

        /**
         * Sets text, size and color on every bind, because a recycled holder still carries the
         * previous word's values.
         */
        public void bind(String word, int textSize, int textColor) {
            textView.setText(word);
            textView.setTextSize(textSize);
            textView.setTextColor(textColor);
        }
    }
}
