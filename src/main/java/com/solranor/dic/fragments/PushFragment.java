/*
 * Shows push messages stored on the device in a refreshable list and can clear them all. When the
 * view is built, loadPushes reads from pushStorage into the pushes list and hands that list to the
 * adapter. Load-more and refresh then change the same list object in place before they notify the
 * adapter. Tapping an item opens one reused TransFragment with the message subject as its query.
 * The delete button asks for confirmation and then empties both the store and the in-memory list.
 */
package com.solranor.dic.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.dic.R;
import com.solranor.dic.account.PushDao;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.PushMessageAdapter;
import com.solranor.dic.bean.Push;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.views.ErrorDialog;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_push)
public class PushFragment extends BaseFragment implements PushMessageAdapter.PushMessageItemClickListener, RefreshRecycler.LoadListener {

    @ViewInject(R.id.tv_bar_title) TextView titleView;
    @ViewInject(R.id.iv_done) private ImageView deleteButton;
    @ViewInject(R.id.rv_push) RefreshRecycler recyclerView;
    private PushDao pushStorage;
    private PushMessageAdapter adapter;
    private TransFragment transFragment;
    /**
     * Shared with the adapter; refresh, load-more and clear all change this object rather than
     * replacing it, so the adapter always sees the current items.
     */
    private List<Push> pushes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(getString(R.string.bar_title_push));
        pushStorage = new PushDao();
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setImageResource(R.drawable.delete);
        deleteButton.setClickable(true);
        setupRecycler();
        // Must run after setupRecycler, because loading writes to the adapter created there.
        loadPushes();
        return view;
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new PushMessageAdapter(getActivity());
        adapter.setItemClickListener(this);
        adapter.setLoadMoreEnabled(false);
        recyclerView.setLoadEnabled(true);
        recyclerView.setLoadListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadPushes() {
        // Passes Integer.MAX_VALUE here, while onLoadMore passes the id of the last push shown, so
        // the argument marks where reading starts.
        pushes = pushStorage.loadPushes(Integer.MAX_VALUE);
        // If this returns null, pushes stays null, and later refresh and load-more calls change
        // nothing.
        if (pushes != null) {
            adapter.setPushes(pushes);
            recyclerView.setLoadEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Ignores a position that no longer exists after the list was cleared or shrank.
        if (pushes == null || pushes.size() <= position) {
            return;
        }
        // Creates one TransFragment lazily and reuses it; each tap only sets a new query before
        // adding it again.
        if (transFragment == null) {
            transFragment = new TransFragment();
        }
        // A missing or empty subject becomes an empty query.
        transFragment.setQuery(StringUtils.defaultIfEmpty(pushes.get(position).getSubject(), ""));
        addFragment(transFragment, null);
    }

    @Override
    public void onLoadMore() {
        // Stops both indicators at once, because the data comes back directly from the local store
        // and not through a callback.
        recyclerView.finishLoadMore();
        recyclerView.finishRefresh();
        if (pushes != null && !pushes.isEmpty()) {
            // Reads on from the id of the last push shown; with a null or empty list nothing is
            // read.
            List<Push> morePushes = pushStorage.loadPushes(pushes.get(pushes.size()-1).getPush_id());
            if (morePushes != null) {
                pushes.addAll(morePushes);
            }
        }
        // Leaves load-more enabled whatever came back, even when nothing was added.
        recyclerView.setLoadEnabled(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        recyclerView.finishRefresh();
        recyclerView.finishLoadMore();
        if (pushes != null) {
            pushes.clear();
            // Refills the same list object so the adapter's reference stays valid.
            pushes.addAll(pushStorage.loadPushes(Integer.MAX_VALUE));
            recyclerView.setLoadEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Event(R.id.iv_back)
    private void backClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Event(R.id.iv_done)
    private void onDeleteClick(View view) {
        ErrorDialog.showConfirmDialog(getActivity(), getString(R.string.is_clean_push), getString(R.string.yes), getString(R.string.no), new ErrorDialog.ErrorDialogListener() {

            @Override
            public void onResult(boolean isOK) {
                if (isOK) {
                    // Clears storage first and then the in-memory list, so a later refresh finds
                    // nothing to show again.
                    pushStorage.deleteAllPushes();
                    if(pushes != null) {
                        pushes.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
