/*
 * Lists Translation records page by page in a RefreshRecycler. They come from the general
 * translated request or, when userId is above zero, from the request for that user. The first page
 * loads when onTransitionEnd runs and on pull-to-refresh; onLoadMore asks for the page after the
 * last one returned, trims any overlap and appends it. One result code registers a LoginReceiver,
 * whose broadcast either repeats the first-page request or closes the screen; another result code
 * closes the screen at once. Tapping a row opens the shared TransFragment for that subject.
 */
package com.solranor.dic.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.R;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.TranslatedAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.TranslatedMessage;
import com.solranor.dic.bean.Translation;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.StringUtils;
import com.solranor.pagerrecycler.view.RefreshRecycler;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_words)
public class TranslatedFragment extends BaseFragment implements
		TranslatedAdapter.TranslatedItemClickListener, RefreshRecycler.LoadListener{

	@ViewInject(value = R.id.rv_words)
	private RefreshRecycler recyclerView;

	@ViewInject(value = R.id.tv_bar_title)
	private TextView bar_title;

	private TranslatedAdapter adapter;

	/** 请求页的结果封装类 */
	private TranslatedMessage queryResultBean;

	/** 当前页数 */
	private int page;

	/** 当前已加载的数据集合 */
	private List<Translation> currentListData;

	private Callback.Cancelable queryCancelable;

	private LoginReceiver loginReceiver;

	/**
	 * Set through setUserId before loading; zero or below selects the request that is not tied to
	 * a user.
	 */
	private long userId;

	private TransFragment transFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		bar_title.setText(getResources().getString(R.string.bar_title_translated));
		initRecyclerView();
		return view;
	}

	@Override
	protected void onTransitionEnd() {
		loadPage(false);
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	private void initRecyclerView() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
		adapter = new TranslatedAdapter(getActivity());
		adapter.setItemClickListener(this);
		adapter.setOptionEnabled(true);
		recyclerView.setLoadListener(this);
		recyclerView.setAdapter(adapter);
	}

	private void loadPage(boolean loadMore) {
		requestPage(loadMore, false);
	}

	private void requestPage(final boolean loadMore, final boolean isRelogin) {

		/** 没有上一页的结果时从第一页开始 */
		if (queryResultBean == null)
			page = 1;
		else
			page = queryResultBean.getPageNo() + 1;
		// Example: the last reply had pageNo 3, so load-more asks for page 4; a refresh always
		// asks for page 1, whatever came before.
		if (!loadMore)
			page = 1;
		RequestParams params;
		if (userId <= 0) {
			params = ApiRequests.translatedRequest(getActivity(), page);
		} else {
			params = ApiRequests.translatedByUserRequest(getActivity(), userId, page);
		}
		queryCancelable = x.http().post(params, new ResponseCallback(getActivity(),
				true, isRelogin) {
			@Override
			public void success(int resultCode, String json) {
				// Both indicators stop first, for any result code, so neither keeps spinning when
				// the fragment has left its activity.
				recyclerView.finishRefresh();
				recyclerView.finishLoadMore();
				if (getActivity() == null) {
					return;
				}
				switch (resultCode) {
					case 0:
						// queryResultBean is replaced even when a load-more page is dropped below,
						// so the next load-more still moves past that page.
						queryResultBean = JSON.parseObject(json, TranslatedMessage.class);
						if (loadMore) {
							List<Translation> listData = queryResultBean.getData();
							// When nothing is loaded yet, or the page has no data, the page is
							// dropped and the list stays as it is.
							if (currentListData == null || listData == null) {
								return;
							}
							removeDuplicateHead(currentListData, listData);
							currentListData.addAll(listData);
						} else {
							currentListData = queryResultBean.getData();
						}
						adapter.setTranslations(currentListData);
						// Load-more stays enabled only while the reply reports more data.
						recyclerView.setLoadEnabled(queryResultBean.isMore());
						adapter.notifyDataSetChanged();
						break;
					case 20000:
						// Waits for the login broadcast through a receiver and leaves the list
						// unchanged.
						registerLoginReceiver();
						break;
					case 50000:
						getActivity().getSupportFragmentManager().popBackStack();
						break;
					default:
						break;
				}
			}
		});
	}

	private void registerLoginReceiver() {
		// Registers at most one receiver; onDestroyView unregisters it and clears the field.
		if (getActivity() != null && loginReceiver == null) {
			loginReceiver = new LoginReceiver();
			getActivity().registerReceiver(loginReceiver, new IntentFilter("com.solranor.intent.action.login"));
		}
	}

	/*
	 * 移除新一页头部与已有数据末尾重复的条目
	 */
	private void removeDuplicateHead(List<Translation> currentListData,
									 List<Translation> listData) {
		// Walks the loaded list from its end, removing the new page's first item while its id
		// matches. Example: loaded ids end 7, 8 and the new page is 8, 9, 10. 8 matches and is
		// removed, then 7 against 9 stops the walk, so 9 and 10 are appended. Items are removed
		// from listData itself.
		for (int i = currentListData.size() - 1; i >= 0; i--) {
			if (listData.size() == 0) {
				break;
			}
			if (currentListData.get(i).getId() == listData.get(0).getId()) {
				listData.remove(0);
			} else {
				break;
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		if (currentListData == null || currentListData.size() == 0) {
			return;
		}
		String subject = null;
		// position indexes currentListData directly; a null entry does nothing, and a null or
		// empty subject becomes an empty query.
		Translation translated = currentListData.get(position);
		if (translated != null) {
			subject = translated.getSubject();
			if (transFragment == null) {
				transFragment = new TransFragment();
			}
			transFragment.setQuery(StringUtils.defaultIfEmpty(subject, ""));
			addFragment(transFragment, null);
		}
	}

	@Override
	public void onLoadMore() {
		loadPage(true);
	}

	@Override
	public void onRefresh() {
		loadPage(false);
	}

	@Event(value = R.id.iv_back)
	private void backClick(View v) {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops a pending reply from reaching views that are gone; clearing
		// loginReceiver below lets a new view register its own receiver.
		if (queryCancelable != null) {
			if (!queryCancelable.isCancelled())
				queryCancelable.cancel();
		}
		if (loginReceiver != null) {
			getActivity().unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}

	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the IS_SUCCESS_LOGIN extra counts as failure; the broadcast
			// SettingFragment sends on logout carries none, so it closes this screen whenever the
			// receiver is registered.
			boolean isReLoginSuccess = intent.getBooleanExtra("IS_SUCCESS_LOGIN", false);
			// On success, page 1 is requested again with isRelogin true.
			if (isReLoginSuccess) {
				// 重新请求数据
				requestPage(false, true);
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}
}
