/*
 * Binds a list of Donation records for a RefreshRecyclerAdapter, one row per donation showing an
 * avatar, the user's name, and the price after the currency string. Footer and end views use the
 * horizontal item layouts. setDonations only swaps the list reference, and nothing in this class
 * triggers a redraw. Every row uses the single view type 0.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.bean.Donation;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;

import java.util.List;

import org.xutils.x;

public class DonationAdapter extends RefreshRecyclerAdapter {

    private final Context context;
    private List<Donation> donations;

    public DonationAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getPageCount() {
        return 0;
    }


    @Override
    public View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_foot_horizontal, parent, false);
    }

    @Override
    public View createEndView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_load_end_horizontal,parent,false);
    }

    @Override
    public int getDataCount() {
        // A list that was never set counts as zero rows.
        return donations == null ? 0 : donations.size();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_donation,parent, false);
        return new DonationHolder(view);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int type, int position) {
        if (holder instanceof DonationHolder) {
            DonationHolder viewHolder = (DonationHolder) holder;
            // Only the first row shows the part section. Both branches set visibility because
            // holders are recycled between positions.
            if(position==0){
                viewHolder.partLayout.setVisibility(View.VISIBLE);
            }else{
                viewHolder.partLayout.setVisibility(View.GONE);
            }
            Donation donation = donations.get(position);
            x.image().bind(viewHolder.avatarView, donation.getUser().getAvatar());

            String userName = donation.getUser().getName();
            // A null or empty name is written as an explicit "", so a recycled holder does not
            // keep the previous donor's name.
            if (TextUtils.isEmpty(userName)) {
                viewHolder.nameView.setText("");
            } else {
                viewHolder.nameView.setText(userName);
            }
            // The price is appended to the rmb string. For example, a price of 5 shows that string
            // followed by "5".
            viewHolder.priceView.setText(context.getString(R.string.rmb) + String.valueOf(donation.getPrice()));
        }
    }

    public void setDonations(List<Donation> donations) {
        this.donations = donations;
    }

    private class DonationHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView priceView;
        VerticalTextView nameView;
        RelativeLayout partLayout;
        DonationHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_icon);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            nameView = (VerticalTextView) itemView.findViewById(R.id.vt_name);
            partLayout = (RelativeLayout) itemView.findViewById(R.id.part);
        }
    }
}
