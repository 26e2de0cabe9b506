/*
 * Lets the user report a word or a translation. onCreate sets up the title bar and a horizontal
 * list, then fetches the report options; the response fills the ReportAdapter with a title and the
 * choices. Tapping write opens EditContentActivity, and the text it returns becomes the
 * description shown in the adapter and sent with the report. The done button posts a word report
 * or a translation report, depending on whether a transId extra was given, and closes the screen
 * on success.
 */
package com.solranor.dic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.R;
import com.solranor.dic.adapters.DividerItemDecoration;
import com.solranor.dic.adapters.ReportAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Option;
import com.solranor.dic.bean.Options;
import com.solranor.saqrag.MyLinearLayoutManager;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseActivity implements ReportAdapter.WriteClickListener {

    @ViewInject(R.id.rv_report) private RecyclerView recyclerView;

    @ViewInject(R.id.tv_bar_title) private TextView titleView;

    @ViewInject(R.id.iv_done) private ImageView doneButton;

    private ReportAdapter adapter;

    /**
     * Null until the options request succeeds; getCheckedOption treats null as nothing selected.
     */
    private List<Option> options;

    /**
     * Description returned by EditContentActivity; while it is null, an empty string is sent
     * instead.
     */
    private String content;

    /**
     * Code given to startActivityForResult and matched in onActivityResult; the 321 put into the
     * intent is a separate extra for the started screen.
     */
    private final int requestCode = 1234;

    @Override
    public ViewGroup getTopContainer() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(getResources().getString(R.string.bar_title_report));
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setImageResource(R.drawable.bar_done);
        doneButton.setClickable(true);
        // The adapter must exist before loadOptions, because the request callback writes into it.
        setupRecyclerView();
        loadOptions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only for the matching code with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            content = data.getStringExtra("RESULT_CONTENT");
            adapter.setDescription(content);
        }
    }

    @Override
    public void onWriteClick() {
        Intent intent = new Intent(this,EditContentActivity.class);
        intent.putExtra("requestCode", 321);
        startActivityForResult(intent,requestCode);
    }

    @Event(R.id.iv_done)
    private void doneClick(View view) {
        // -1 stands for a missing extra; a transId of -1 selects a word report instead of a
        // translation report.
        int wordId = getIntent().getIntExtra("wordId",-1);
        int transId = getIntent().getIntExtra("transId",-1);
        Option option = getCheckedOption();
        // Nothing is posted until an option is checked, and that includes the time while options
        // are still loading.
        if (option == null) {
            ToastUtils.showVerticalToast(this,
                    "", Toast.LENGTH_SHORT);
            return;
        }
        RequestParams params = transId == -1 ?
                ApiRequests.reportWordRequest(this, String.valueOf(wordId), StringUtils.defaultIfEmpty(content, ""), option.getId()) :
                ApiRequests.reportTransRequest(this, String.valueOf(wordId), String.valueOf(transId), StringUtils.defaultIfEmpty(content, ""), option.getId());
        x.http().post(params, new ResponseCallback(this, true, true) {
            @Override
            public void success(int retCode, String message) {
                switch (retCode) {
                    case 0:
                        ToastUtils.showVerticalToast(getApplication(),
                                "", Toast.LENGTH_SHORT);
                        // Only code 0 closes the screen; other codes leave it open.
                        finish();
                        overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
                        break;
                }
            }
        });
    }

    private Option getCheckedOption() {
        Option result = null;
        if (options == null) {
            return result;
        }
        // Returns the first checked option in list order, or null if none is checked.
        for (Option option : options) {
            if (option.isChecked()) {
                result = option;
                break;
            }
        }
        return result;
    }

    private void loadOptions() {
        RequestParams params = ApiRequests.reportOptionsRequest(this);
        x.http().post(params, new ResponseCallback(this, true, true) {
            @Override
            public void success(int retCode, String message) {
                switch (retCode) {
                    case 0:
                        options = parseOptions(message);
                        String title = getIntent().getStringExtra("reportTitle");
                        // The empty strings around it add nothing, so the title is the reportTitle
                        // extra, or an empty string if it is missing.
                        adapter.setTitle("" + StringUtils.defaultIfEmpty(title, "") + "");
                        adapter.setOptions(options);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Each map entry becomes an Option, with the key as id and the value as content, in the map's
     * iteration order; for example {1: a, 2: b} yields two options with ids 1 and 2.
     */
    private List<Option> parseOptions(String response) {
        Options m = JSON.parseObject(response, Options.class);
        Map<Integer, String> map = m.getOptions();
        List<Option> result = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            Option option = new Option();
            option.setId(entry.getKey());
            option.setContent(entry.getValue());
            result.add(option);
        }
        return result;
    }

    private void setupRecyclerView() {
        adapter = new ReportAdapter(this);
        adapter.setWriteListener(this);
        // The layout manager and the divider are both horizontal, so dividers run along the same
        // axis as the items.
        recyclerView.setLayoutManager(
                new MyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(
                        this, LinearLayoutManager.HORIZONTAL));
        recyclerView.setAdapter(adapter);
    }
}
