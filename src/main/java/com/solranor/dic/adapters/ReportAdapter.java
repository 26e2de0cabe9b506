/*
 * Builds a report form: a title row at position 0, one radio-style row per option, and a write row
 * at the end that shows the current description. Option selection lives in the Option objects
 * themselves. Tapping a row checks that option, unchecks all the others and rebinds the whole
 * list. The first bind of position 1 checks the first option once. Taps on the write row go to the
 * optional WriteClickListener, and setDescription refreshes just that row.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.bean.Option;
import com.solranor.dic.utils.StringUtils;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List<Option> options;
    private String title;
    private WriteClickListener writeListener;
    private String description;
    /**
     * Cleared after the first option has been auto-checked, so later rebinds and scrolling never
     * undo a choice the user made.
     */
    private boolean autoSelectPending = true;

    public ReportAdapter(Context context) {
        this.context = context;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWriteListener(WriteClickListener writeListener) {
        this.writeListener = writeListener;
    }

    public void setDescription(String description) {
        this.description = description;
        // With options set, the write row sits at options.size() + 1, for example index 4 for
        // three options. With no options there is no write row to refresh.
        if (this.options != null) {
            notifyItemChanged(this.options.size() + 1);
        }
    }

    @Override
    public int getItemCount() {
        // Null options give a single title row. Otherwise the count is title plus options plus
        // write row, so three options give 5 items.
        return options == null ? 1 : options.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so with null options the only row gets type 1 without
        // options being read. With three options, 0 gives 1, 4 gives 2, and 1 to 3 give 0.
        return position == 0 ? 1 : position == options.size() + 1 ? 2 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Types match getItemViewType: 0 is an option, 1 the title, 2 the write row.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_report, parent , false);
            viewHolder = new ReportOptionViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_report_title, parent , false);
            viewHolder = new ReportTitleViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.item_report_write, parent , false);
            viewHolder = new ReportWriteViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Option rows map to list index position - 1 because the title row takes position 0.
        switch (getItemViewType(position)) {
             case 0:
                 ReportOptionViewHolder holder = (ReportOptionViewHolder) viewHolder;
                 // select the first option by default.
                 if (position == 1 && autoSelectPending) {
                     // The flag is cleared before checking, so the auto-select runs at most once
                     // per adapter. Other options keep their current state.
                     autoSelectPending = false;
                     options.get(0).setChecked(true);
                 }

                 String content = options.get(position - 1).getContent();
                 holder.textView.setText(StringUtils.defaultIfEmpty(content, "null"));
                 holder.radioButton.setChecked(options.get(position - 1).isChecked());

                 // A new listener on each bind carries the option index, so a recycled row always
                 // selects the option it now shows.
                 holder.itemView.setOnClickListener(new OptionClickListener(position - 1));
                 break;
             case 1:
                 ReportTitleViewHolder titleViewHolder = (ReportTitleViewHolder) viewHolder;
                 titleViewHolder.titleView.setText(StringUtils.defaultIfEmpty(title, ""));
                 break;
             case 2:
                 ReportWriteViewHolder writeHolder = (ReportWriteViewHolder) viewHolder;
                 writeHolder.writeView.setText(context.getString(R.string.write_report));
                 writeHolder.descriptionView.setText(StringUtils.defaultIfEmpty(description, ""));

                 // listen to write report click.
                 writeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if (writeListener != null) {
                             writeListener.onWriteClick();
                         }
                     }
                 });
                 break;
        }
    }

    private class OptionClickListener implements View.OnClickListener {
        /**
         * -1 marks no option, and onClick then does nothing.
         */
        private int position = -1;

        OptionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (this.position != -1) {
                // Exactly one option ends up checked, the tapped one. For example, tapping the row
                // at position 2 checks option 1 and clears the rest. notifyDataSetChanged then
                // rebinds every row so each radio button shows the new state.
                for (int i = 0; i < options.size(); i++) {
                    if (i == this.position) {
                        options.get(i).setChecked(true);
                    } else {
                        options.get(i).setChecked(false);
                    }
                }
                // update the data set.
                notifyDataSetChanged();
            }
        }
    }

    private class ReportTitleViewHolder extends RecyclerView.ViewHolder {
        VerticalTextView titleView;

        ReportTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (VerticalTextView) itemView.findViewById(R.id.vt_report_title);
        }
    }

    private class ReportWriteViewHolder extends RecyclerView.ViewHolder {
        VerticalTextView writeView, descriptionView;

        ReportWriteViewHolder(View itemView) {
            super(itemView);
            writeView = (VerticalTextView) itemView.findViewById(R.id.vt_report_write);
            descriptionView = (VerticalTextView) itemView.findViewById(R.id.vt_report_description);
        }
    }

    private class ReportOptionViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        VerticalTextView textView;

        ReportOptionViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.rb_report);
            textView = (VerticalTextView) itemView.findViewById(R.id.vt_report);
        }
    }

    public interface WriteClickListener {
        /**
         * Called when the write row is tapped. The adapter changes no state itself.
         */
        void onWriteClick();
    }
}
