/*
 * Drives one list that switches between two row sets: in mode 0 it shows search suggestions,
 * preceded by an add-word row when a keyword is set, and in mode 1 it shows history entries,
 * followed by a clear-history row. Callers set the mode, items and keyword, then refresh the list;
 * getCount and getView read the same three fields and must agree on the extra row. Deleting a
 * history entry is reported through SearchItemDeleteListener with that entry's index into items.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.dic.R;
import com.solranor.dic.utils.StringUtils;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private final Context context;
    private List<String> items;
    private String searchKeyword;

    /**
     * getView builds rows only for 0 and 1.
     */
    private int mode = 0; //0为搜索模式(搜索提示)，1为历史记录模式

    private SearchItemDeleteListener deleteListener;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setItemDeleteListener(SearchItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            // One extra row is counted for the add-word prompt in mode 0 when a keyword is set,
            // and for the trailing clear-history row in mode 1; for example three items with a
            // keyword in mode 0 give 4 rows.
            if ((!TextUtils.isEmpty(searchKeyword) && mode == 0) || mode == 1) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (mode == 0) {
            // Rows of both modes share one recycled view pool, so the tag type is checked before
            // reuse; the clear-history row carries no tag and is always replaced.
            if (convertView == null || !(convertView.getTag() instanceof SearchViewHolder)) {
                convertView = View.inflate(context, R.layout.item_search, null);
                convertView.setTag(new SearchViewHolder(convertView));
            }
            SearchViewHolder holder = (SearchViewHolder) convertView.getTag();
            // With a keyword, row 0 is the prompt and later rows shift down by one: keyword "cat"
            // and items [a, b] show the prompt, then a at row 1 and b at row 2.
            int realPosition = TextUtils.isEmpty(searchKeyword) ? position : position - 1;
            if (!TextUtils.isEmpty(searchKeyword) && position == 0) {
                holder.keywordText.setText(context.getResources().getString(R.string.add_word) + " \" " + searchKeyword + " \"");
            } else {
                holder.keywordText.setText(StringUtils.defaultIfEmpty(items.get(realPosition), ""));
            }
        } else if (mode == 1) {
            if (position < items.size()) {
                if (convertView == null || !(convertView.getTag() instanceof HistoryViewHolder)) {
                    convertView = View.inflate(context, R.layout.item_history, null);
                    convertView.setTag(new HistoryViewHolder(convertView));
                }
                HistoryViewHolder holder = (HistoryViewHolder) convertView.getTag();
                holder.historyText.setText(items.get(position));
                // The click handler is replaced on every bind so a recycled row reports its
                // current position, not the one it was first built for.
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.onItemDelete(position);
                        }
                    }
                });
            } else {
                convertView = View.inflate(context, R.layout.item_clear_history, null);
            }
        }


        return convertView;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    class SearchViewHolder {

        public TextView keywordText;

        public SearchViewHolder(View convertView) {
            keywordText = (TextView) convertView.findViewById(R.id.tv_search);
        }
    }

    class HistoryViewHolder {

        public TextView historyText;
        public ImageView deleteIcon;

        public HistoryViewHolder(View convertView) {
            historyText = (TextView) convertView.findViewById(R.id.tv_history);
            deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_history);
        }
    }

    public interface SearchItemDeleteListener {
        void onItemDelete(int position);
    }
}
