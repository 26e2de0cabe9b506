/*
 * Shows one user's profile as a fixed list of five adapter items: header, score, published count,
 * translated count and a StorkAdapterItem. onCreateView sets the title, builds the list with
 * placeholder values and calls loadMine, which posts a detail request for userId and fills the
 * items from the parsed Mine. Clicks do nothing until Mine has loaded. The published and
 * translated rows then push a child fragment for the loaded user and record its back-stack id, and
 * the header opens ShowPhotoActivity for the avatar.
 */
package com.solranor.dic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.R;
import com.solranor.dic.activities.ShowPhotoActivity;
import com.solranor.dic.adapter.BaseAdapterItem;
import com.solranor.dic.adapter.ImageTitlePushAdapterItem;
import com.solranor.dic.adapter.StorkAdapterItem;
import com.solranor.dic.adapter.UserAdapterItem;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.ItemAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Mine;
import com.solranor.saqrag.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.item_title_bar_recycler)
public class UserDetailFragment extends BaseFragment implements BaseAdapterItem.OnItemClickListener {

    @ViewInject(R.id.tv_bar_title)
    private TextView titleView;

    @ViewInject(R.id.rv_setting)
    private RecyclerView settingList;

    private ItemAdapter adapter;
    private List<BaseAdapterItem> items;
    private long userId;
    private PublishedFragment publishedFragment;
    private TranslatedFragment translatedFragment;
    /**
     * These positions must match the add order in initItems, because bindMine and onItemClick cast
     * and compare by them.
     */
    private final int photoIndex = 0;
    private final int scoreIndex = 1;
    private final int publishedIndex = 2;
    private final int translatedIndex = 3;
    private Mine mine;

    /**
     * Public; holds the last id addFragment returned other than -1, and stays -1 until a child
     * fragment is added.
     */
    public int childBackStackId = -1;


    private void initItems() {
        items = new ArrayList<BaseAdapterItem>();

        // The header starts empty and the counters start at "0" until bindMine fills them.
        UserAdapterItem userItem = new UserAdapterItem(null, null, null, this);
        items.add(userItem);
        // The score row gets a null listener, unlike the published and translated rows, which pass
        // this fragment.
        ImageTitlePushAdapterItem scoreItem = new ImageTitlePushAdapterItem(R.drawable.account_score, getString(R.string.score), 0, true, "0", null);
        items.add(scoreItem);
        ImageTitlePushAdapterItem publishedItem = new ImageTitlePushAdapterItem(R.drawable.account_published, getString(R.string.published), 0, true, "0", this);
        items.add(publishedItem);
        ImageTitlePushAdapterItem transitem = new ImageTitlePushAdapterItem(R.drawable.account_translated, getString(R.string.translated), 0, true, "0", this);
        items.add(transitem);
        StorkAdapterItem storkAdapterItem = new StorkAdapterItem();
        items.add(storkAdapterItem);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // titleView is used right after super.onCreateView, so injection must have happened by
        // then.
        titleView.setText(getString(R.string.bar_title_user_detail));
        initRecycler();
        // The recycler and items are built before the request goes out, so bindMine finds the
        // items when the response arrives.
        loadMine();
        return view;
    }

    private void loadMine() {
        // userId is 0 here unless setUserId was called before the view was created.
        RequestParams params = ApiRequests.detailRequest(getActivity(), userId);
        x.http().post(params, new ResponseCallback(getActivity(), true, true, true) {
            @Override
            public void success(int code, String result) {
                // A response that arrives after the fragment is detached is ignored.
                if(getActivity() == null)
                    return;
                mine = JSON.parseObject(result, Mine.class);
                // A null parse leaves mine null, so the counters stay at "0" and clicks stay
                // disabled.
                if(mine != null)
                    bindMine(mine);
            }
        });
    }

    private void bindMine(Mine user) {
        // The casts depend on the index constants matching initItems; the adapter is refreshed
        // only after all four items are updated.
        if(items != null && !items.isEmpty()) {
            ((UserAdapterItem)items.get(photoIndex)).setSubtitle(user.getProfile()).setNickname(user.getName()).setImageUrl(user.getAvatar());
            ((ImageTitlePushAdapterItem)items.get(scoreIndex)).setCountText(String.valueOf(user.getScore()));
            ((ImageTitlePushAdapterItem)items.get(publishedIndex)).setCountText(String.valueOf(user.getPublish()));
            ((ImageTitlePushAdapterItem)items.get(translatedIndex)).setCountText(String.valueOf(user.getTranslations()));
            adapter.notifyDataSetChanged();
        }
    }

    public void initRecycler() {
        settingList.setHasFixedSize(true);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        settingList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        settingList.addItemDecoration(itemDecoration);
        // The adapter exists before initItems and gets the list afterwards, so bindMine's
        // notifyDataSetChanged acts on the same list the adapter shows.
        adapter = new ItemAdapter(getActivity());
        settingList.setAdapter(adapter);

        initItems();
        adapter.setItems(items);
    }

    @Override
    public void onItemClick(int position) {
        // Clicks are ignored until loadMine succeeds, since the child fragments and the photo view
        // need the loaded user.
        if(mine == null)
            return;
        if(position == publishedIndex) {
            if(publishedFragment == null)
                publishedFragment = new PublishedFragment();
            // Child fragments are created once and reused; they get the id from the loaded Mine,
            // not from the userId field.
            publishedFragment.setUserId(mine.getBainu_id());
            int index = addFragment(publishedFragment, null);
            // An id of -1 from addFragment leaves childBackStackId unchanged.
            if(index != -1) {
                childBackStackId = index;
            }
        } else if(position == translatedIndex) {
            if(translatedFragment == null)
                translatedFragment = new TranslatedFragment();
            translatedFragment.setUserId(mine.getBainu_id());
            int index = addFragment(translatedFragment, null);
            if(index != -1) {
                childBackStackId = index;
            }
        } else if(position == photoIndex) {
            // 查看大图
            UserAdapterItem adapterItem = (UserAdapterItem) items.get(photoIndex);
            ImageView v = adapterItem.getAvatarView();
            // The avatar view may be null if the header has not been bound yet, in which case
            // nothing opens.
            if(v == null || mine == null)
                return;
            Intent intent = new Intent(getActivity(), ShowPhotoActivity.class);
            int[] avatarLocation = new int[2];
            v.getLocationOnScreen(avatarLocation);
            // The avatar's screen position, width and height go with its URL to ShowPhotoActivity.
            intent.putExtra("photo_position", avatarLocation)
                    .putExtra("photo_url", mine.getAvatar())
                    .putExtra("view_size", new int[]{v.getWidth(), v.getHeight()})
                    .putExtra("HAS_ANIM_OF_START_ACTIVITY", false);
            startActivity(intent);
        }
    }

    /**
     * Must be called before onCreateView, because loadMine reads userId there.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }


    @Event(R.id.iv_back)
    private void backClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
