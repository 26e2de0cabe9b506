/*
 * Feeds a plain list of hot-search words to an AdapterView, producing one TextView row per word
 * from the list supplied through setWords.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solranor.dic.R;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {

    private final Context context;
    private List<String> words;  //热词列表

    public HotSearchAdapter(Context context) {
        this.context = context;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }

    @Override
    public int getCount() {
        // A null list, as before setWords is first called, counts as zero rows, so getView is not
        // asked for any position.
        return words == null ? 0 : words.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.text_view_search_fragment_hot_search, null);
        TextView wordView = (TextView) view.findViewById(R.id.tv_hot_search);
        // Positions are bounded by getCount, so words is non-null and the index is in range
        // whenever this runs.
        wordView.setText(words.get(position));
        return view;
    }
}
