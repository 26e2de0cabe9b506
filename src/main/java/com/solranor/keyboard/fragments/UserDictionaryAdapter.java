/*
 * Shows the words loaded from UserDictionaryHelper when the adapter is built, as a snapshot that
 * nothing here reloads. A tap removes the word from both the list and the dictionary, while clear
 * empties only the list shown.
 */
package com.solranor.keyboard.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.R;
import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.keyboard.data.UserDictionaryHelper;

import java.util.ArrayList;

/**
 * Lists the words of the user dictionary as vertical text; tapping a word deletes it.
 */
public class UserDictionaryAdapter extends RecyclerView.Adapter {
    private UserDictionaryHelper userDictionary;
    private ArrayList<String> words;

    public UserDictionaryAdapter(Context context) {
        userDictionary = new UserDictionaryHelper(context);
        words = userDictionary.getAllWords();
    }

    public void clear() {
        words.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of follower_item is a VerticalTextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((VerticalTextView) holder.itemView).setText(words.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because earlier removals shift later words;
                // NO_POSITION means the holder is mid-layout or already removed, and the tap is
                // ignored.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    userDictionary.deleteWord(words.remove(index));
                    // Reporting the single removal lets RecyclerView move the following items into
                    // the gap without rebinding the whole list.
                    notifyItemRemoved(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }
}
