/*
 * Lets the user enter a translation and an optional description for the Word passed in the "word"
 * extra, then posts them to the server. Tapping either vertical text field opens
 * EditContentActivity with request code 567 (translation) or 876 (description). onActivityResult
 * then copies the returned RESULT_CONTENT back into that field. Until a field is filled it holds
 * its hint string as real text in the hint color, so every read compares against that string to
 * tell a placeholder from input. The done button checks the input, sends
 * ApiRequests.translateRequest, and on code 0 broadcasts the response and closes.
 */
package com.solranor.dic.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Word;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.ToastUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.add_trans_editor)
public class AddTransActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.vt_description)
    private VerticalTextView descriptionText;

    @ViewInject(R.id.vt_add_trans)
    private VerticalTextView addTransText;

    @ViewInject(R.id.iv_done)
    private ImageView doneButton;

    @ViewInject(R.id.iv_return)
    private ImageView returnButton;

    @ViewInject(R.id.tv_bar_title)
    private TextView titleText;

    @ViewInject(R.id.ll_top) // status bar在level19后, 透明status bar需要对应更改position
    private LinearLayout topLayout;

    /**
     * Read from the intent in initTransEditor; when it is null the screen is left unconfigured and
     * a done tap does nothing.
     */
    private Word word;

    @Override
    public ViewGroup getTopContainer() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // initTransEditor sets this activity as the listener of the return and done image views;
        // subclasses override this method and fall back to it for ids they do not handle.
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                // Called right after finish so the pop animation replaces the default closing
                // transition.
                overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
                break;

            case R.id.iv_done:
                if (word != null) {
                    CharSequence transText = addTransText.getText();
                    // Because the placeholder is stored as text, an untouched field is not empty;
                    // comparing with add_trans_hint rejects it just like an empty one.
                    if (!TextUtils.isEmpty(transText) && !transText.equals(getString(R.string.add_trans_hint))) { // 不为空和非提示文字
                        CharSequence desc = descriptionText.getText();
                        // A missing or still-placeholder description is sent as an empty string,
                        // so the description stays optional while the translation is required.
                        CharSequence description = desc == null ? "" : desc;
                        if (description.equals(getString(R.string.add_description_hint))) {
                            description = "";
                        }

                        // Null characters are stripped from the translation before it is sent; the
                        // word id and the description are passed as strings.
                        RequestParams params = ApiRequests.translateRequest(this,
                                String.valueOf(transText).replaceAll("\0", ""),
                                String.valueOf(word.getId()),
                                String.valueOf(description));
                        x.http().post(params, new ResponseCallback(this, true, true) {
                            @Override
                            public void success(int code, String response) {
                                // Only code 0 counts as success; any other code leaves the screen
                                // open with the user's text in place.
                                if (code == 0) {
                                    Intent intent = new Intent();
                                    // The raw response text goes out as "transJson" in an
                                    // ADD_TRANS_ACTION broadcast, so any registered receiver can
                                    // show the new translation.
                                    intent.putExtra("transJson", response);
                                    intent.setAction("ADD_TRANS_ACTION");
                                    AddTransActivity.this.sendBroadcast(intent);

                                    ToastUtils.showSuccessToast(AddTransActivity.this.getApplication());

                                    AddTransActivity.this.finish();
                                }
                            }
                        });
                    } else {
                        ToastUtils.showVerticalToast(this, getString(R.string.no_null), Toast.LENGTH_LONG);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTransEditor();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled editor results are ignored, keeping whatever text or placeholder the field
        // already had.
        if (resultCode == RESULT_OK) {
            // 567 is the code addTransClick uses, so this branch fills the translation field.
            if (requestCode == 567) { // fill translation edittext
                String resultContent = data.getStringExtra("RESULT_CONTENT");
                // A null result becomes an empty string, and the color switches to normal so the
                // field no longer looks like a hint.
                addTransText.setText(StringUtils.defaultIfEmpty(resultContent, ""));

                // The getColor overload that takes a theme exists from API 23; older versions use
                // the deprecated one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    addTransText.setTextColor(getResources().getColor(R.color.text_normal, null));
                } else {
                    addTransText.setTextColor(getResources().getColor(R.color.text_normal));
                }
            } else if (requestCode == 876) { // fill description edittext
                String fillContent = data.getStringExtra("RESULT_CONTENT");
                descriptionText.setText(StringUtils.defaultIfEmpty(fillContent, ""));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    descriptionText.setTextColor(getResources().getColor(R.color.text_normal, null));
                } else {
                    descriptionText.setTextColor(getResources().getColor(R.color.text_normal));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Event(R.id.vt_add_trans)
    private void addTransClick(View view) {
        Intent intent = new Intent(this, EditContentActivity.class);
        // The code goes both into an extra, which EditContentActivity uses to pick its title and
        // hint, and into the request code, which onActivityResult uses to route the result.
        intent.putExtra("requestCode", 567);

        CharSequence transText = addTransText.getText();
        // Only real user text is passed as DEFAULT_CONTENT; passing the placeholder would prefill
        // the editor with the hint itself.
        if (!TextUtils.isEmpty(transText) && !String.valueOf(transText).equals(getString(R.string.add_trans_hint))) {
            intent.putExtra("DEFAULT_CONTENT", String.valueOf(transText));
        }
        startActivityForResult(intent, 567);
    }

    @Event(R.id.vt_description)
    private void descriptionClick(View view) {
        Intent intent = new Intent(this, EditContentActivity.class);
        intent.putExtra("requestCode", 876);
        // The description may be empty, so this editor is told to accept an empty result; the
        // translation editor gets no such flag and rejects empty input.
        intent.putExtra("mIsAllowEmptyContent", true);

        CharSequence contentDesc = descriptionText.getText();
        if (!TextUtils.isEmpty(contentDesc) && !String.valueOf(contentDesc).equals(getString(R.string.add_description_hint))) {
            intent.putExtra("DEFAULT_CONTENT", String.valueOf(contentDesc));
        }

        startActivityForResult(intent, 876);
    }

    @SuppressWarnings("deprecation")
    private void initTransEditor() {
        // Everything below depends on the word; without it the hints, the title and the button
        // listeners are never set.
        word = getIntent().getParcelableExtra("word");
        if (word != null) {
            String subject = word.getSubject();

            // 相应透明状态栏的windowtop的padding的更改
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (topLayout != null) {
                    topLayout.setPadding(0, 0, 0, 0);
                }
            } else {
                // On KitKat and later the status bar is translucent (see BaseActivity), so the top
                // bar is pushed down by the status bar height; a height of 0 leaves the padding
                // unchanged.
                int statusBarHeight = getStatusBarHeight();
                if (statusBarHeight > 0 && topLayout != null) {
                    topLayout.setPadding(0, statusBarHeight, 0, 0);
                }
            }

            doneButton.setVisibility(View.VISIBLE);
            doneButton.setImageResource(R.drawable.bar_done);
            doneButton.setClickable(true);
            doneButton.setOnClickListener(this);

            // The word's subject is shown as the title, falling back to the generic
            // add-translation title when it is empty.
            titleText.setText(StringUtils.defaultIfEmpty(subject, getResources().getString(R.string.bar_title_add_trans)));
            returnButton.setOnClickListener(this);

            // The placeholders are set as text in the hint color; the checks in onClick,
            // addTransClick and descriptionClick depend on this exact string.
            addTransText.setText(getString(R.string.add_trans_hint));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                addTransText.setTextColor(getResources().getColor(R.color.text_hint, null));
            } else {
                addTransText.setTextColor(getResources().getColor(R.color.text_hint));
            }

            descriptionText.setText(getString(R.string.add_description_hint));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                descriptionText.setTextColor(getResources().getColor(R.color.text_hint, null));
            } else {
                descriptionText.setTextColor(getResources().getColor(R.color.text_hint));
            }
        }
    }


}
