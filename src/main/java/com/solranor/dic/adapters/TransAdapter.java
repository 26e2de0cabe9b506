/*
 * Binds a list of Translation items into vertical-text rows inside a RefreshRecyclerAdapter,
 * supplying horizontal footer and end views. Each bound row gets one TransClickListener shared by
 * its vote, veto, report, avatar and fix-description views, which maps the tapped view to a
 * numeric event id and forwards it with the translation and its position to the listener set by
 * setOnClickListener. Rows show the author's avatar and name when the translation has a user, or a
 * default image and an official label otherwise, and the fix-description action appears only when
 * that user matches the current account from AccountDao.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.bean.Account;
import com.solranor.dic.bean.Translation;
import com.solranor.dic.bean.User;
import com.solranor.dic.utils.DateUtils;
import com.solranor.dic.utils.ImageOptionsUtils;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.adapter.RefreshRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Translation 明细适配器
 */
public class TransAdapter extends RefreshRecyclerAdapter {

    private Context context;

    private List<Translation> translations;

    /**
     * Created on the first bind that has an author and reused for every later row.
     */
    private AccountDao accountProvider;

    /**
     * Both option sets are built lazily on first use and kept for later binds.
     */
    private ImageOptions avatarOptions;
    private ImageOptions emptyAvatarOptions;

    private TransItemClickListener clickListener;

    private int mode;

    private boolean compact;

    public TransAdapter(Context context) {
        super(context);
        this.context = context;
        // Starting with an empty list lets getDataCount return 0 before setTranslations is called.
        translations = new ArrayList<>();
    }

    /**
     * 设置 item 各个按钮的单击事件监听器
     *
     * @param listener 监听器
     */
    public void setOnClickListener(TransItemClickListener listener) {
        clickListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_foot_horizontal, parent, false);
    }

    @Override
    public View createEndView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_load_end_horizontal, parent, false);
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public int getDataCount() {
        return translations.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every row reports view type 0, the only type createDataViewHolder builds and
        // bindDataViewHolder fills.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_trans, parent, false);
                viewHolder = new TransViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int viewType, int position) {
        switch (viewType) {
            case 0:
                TransViewHolder transHolder = (TransViewHolder) holder;
                final Translation translation = translations.get(position);
                // One listener instance per bind captures this row's translation and position; it
                // is attached to all five tappable views, and onClick tells them apart by view id.
                TransClickListener listener = new TransClickListener(translation, position);
                // A missing translation text is shown as the word null, as is a missing user name
                // further down.
                transHolder.contentText.setText(StringUtils.defaultIfEmpty(translation.getTrans_content(), "null"));
                transHolder.voteCountText.setText(String.valueOf(translation.getVote_count()));
                transHolder.timeText.setText(DateUtils.formatRelativeTime(translation.getCreate_time()));
                transHolder.vetoCountText.setText(String.valueOf(translation.getVeto_count()));
                transHolder.voteButton.setOnClickListener(listener);
                transHolder.vetoButton.setOnClickListener(listener);
                transHolder.reportButton.setOnClickListener(listener);
                transHolder.avatarImage.setOnClickListener(listener);
                transHolder.fixDescText.setOnClickListener(listener);
                String description = translation.getDescription();
                // Visibility is set in both branches because holders are recycled; leaving either
                // out would let a row keep the description state of the item it showed before.
                if (TextUtils.isEmpty(description)) {
                    transHolder.descriptionText.setVisibility(View.GONE);
                } else {
                    transHolder.descriptionText.setVisibility(View.VISIBLE);
                    transHolder.descriptionText.setText(description);
                }
                User transUser = translation.getUser();
                // Avatar, name colour and fix-description visibility are set in both branches for
                // the same recycling reason.
                if (transUser != null) {
                    //显示用户头像
                    if (avatarOptions == null) {
                        avatarOptions = ImageOptionsUtils.getAvatarImageOptions();
                    }
                    x.image().bind(transHolder.avatarImage, translation.getUser().getAvatar(), avatarOptions);
                    transHolder.userText.setText(StringUtils.defaultIfEmpty(translation.getUser().getName(), "null"));
                    transHolder.userText.setTextColor(context.getResources().getColor(R.color.text_normal));
                    //显示用户修改描述
                    if (accountProvider == null) {
                        accountProvider = new AccountDao();
                    }
                    Account currentAccount = accountProvider.getCurrentAccount();
                    // The fix-description action shows only when someone is signed in and their
                    // bainu_id equals the translation author's.
                    if (currentAccount != null && currentAccount.getBainu_id() == transUser.getBainu_id()) {
                        //这个翻译的用户属于当前用户，可以修改对此释义的描述
                        transHolder.fixDescText.setVisibility(View.VISIBLE);
                        String correctDescTip = x.app().getString(R.string.fix_trans_desc);
                        transHolder.fixDescText.setText(correctDescTip);
                    } else {
                        transHolder.fixDescText.setVisibility(View.GONE);
                    }
                } else {
                    //显示默认头像
                    if (emptyAvatarOptions == null) {
                        emptyAvatarOptions = ImageOptionsUtils.getLauncherImageOptions();
                    }
                    // With no author, the image loader is given the literal string "null" with the
                    // launcher image options, and the name reads as the official-translation
                    // string in the stress colour.
                    x.image().bind(transHolder.avatarImage, "null", emptyAvatarOptions);
                    transHolder.userText.setText(context.getString(R.string.office_trans));
                    transHolder.userText.setTextColor(context.getResources().getColor(R.color.text_stress));
                    //隐藏用户修改描述的提示键
                    transHolder.fixDescText.setVisibility(View.GONE);
                }
                // Vote and veto icons are chosen from the translation's own flags on every bind,
                // so a highlighted icon from an earlier item does not stay on a recycled row.
                if (translation.isVote()) {
                    transHolder.voteButton.setImageResource(R.drawable.icon_vote_highligted);
                } else {
                    transHolder.voteButton.setImageResource(R.drawable.trans_vote);
                }
                if (translation.isVeto()) {
                    transHolder.vetoButton.setImageResource(R.drawable.icon_veto_highlighted);
                } else {
                    transHolder.vetoButton.setImageResource(R.drawable.trans_veto);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The given list is kept as is, so changes the caller makes to it show after the adapter is
     * refreshed.
     */
    public void setTranslations(List<Translation> translations) {
        this.translations = translations;
    }

    /**
     * Looks up the row's seven vertical text views and four image views once, when the holder is
     * created.
     */
    private class TransViewHolder extends RecyclerView.ViewHolder {

        VerticalTextView contentText; //释义
        VerticalTextView userText; //用户名
        VerticalTextView timeText; //发布时间
        VerticalTextView voteCountText; //推荐数（详情）
        VerticalTextView vetoCountText; //反对数（详情）
        VerticalTextView descriptionText; //关于释义的描述
        VerticalTextView fixDescText; //修改关于释义的描述

        ImageView avatarImage; //用户头像
        ImageView voteButton; //推荐按钮
        ImageView vetoButton; //反对按钮
        ImageView reportButton; //举报按钮

        TransViewHolder(View itemView) {
            super(itemView);
            contentText = (VerticalTextView) itemView.findViewById(R.id.vt_delete);
            descriptionText = (VerticalTextView) itemView.findViewById(R.id.vt_description);
            userText = (VerticalTextView) itemView.findViewById(R.id.vt_user);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_icon);
            voteCountText = (VerticalTextView) itemView.findViewById(R.id.tv_vote_count);
            vetoCountText = (VerticalTextView) itemView.findViewById(R.id.tv_vete_count);
            voteButton = (ImageView) itemView.findViewById(R.id.iv_vote);
            vetoButton = (ImageView) itemView.findViewById(R.id.iv_veto);
            reportButton = (ImageView) itemView.findViewById(R.id.iv_report);
            timeText = (VerticalTextView) itemView.findViewById(R.id.vt_time);
            fixDescText = (VerticalTextView) itemView.findViewById(R.id.vt_fix_desc);
        }
    }

    /**
     * eventId is 0 for vote, 1 for veto, 2 for report, 3 for the avatar and 4 for fixing the
     * description, as assigned in TransClickListener.onClick.
     */
    public interface TransItemClickListener {
        void onItemClick(int eventId, Translation translation, int position);
    }

    private class TransClickListener implements View.OnClickListener {

        Translation translation;

        /**
         * -1 marks no row; onClick forwards nothing unless a real position, a translation and a
         * listener are all present.
         */
        public int position = -1;

        private TransClickListener(Translation translation, int position) {
            this.translation = translation;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (translation != null && clickListener != null && position != -1) {
                // A click from a view id without a case is ignored.
                switch (v.getId()) {
                    case R.id.iv_vote:
                        clickListener.onItemClick(0, translation, position);
                        break;
                    case R.id.iv_veto:
                        clickListener.onItemClick(1, translation, position);
                        break;
                    case R.id.iv_report:
                        clickListener.onItemClick(2, translation, position);
                        break;
                    case R.id.iv_icon:
                        clickListener.onItemClick(3, translation, position);
                        break;
                    case R.id.vt_fix_desc:
                        clickListener.onItemClick(4, translation, position);
                        break;
                }
            }
        }
    }
}
