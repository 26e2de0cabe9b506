/*
 * Full-screen text editor that other screens open with startActivityForResult. It inflates the
 * write-report layout into edit_area and binds the custom keyboard and candidate view to a
 * vertical edit text. The "requestCode" extra sets the title, the hint and an optional prefill. On
 * done it returns the text as RESULT_CONTENT with RESULT_OK, and refuses empty text unless the
 * caller passed mIsAllowEmptyContent as true. Keyboard preferences are reloaded on every resume.
 */
package com.solranor.dic.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solranor.advancedtextview.VerticalEditText;
import com.solranor.dic.R;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.keyboard.CandidateView;
import com.solranor.keyboard.ZugaKeyboardView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.keyboard_layout)
public class EditContentActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.zuga_keyboard_view)
    private ZugaKeyboardView keyboardView;

    @ViewInject(R.id.candidate_view)
    private CandidateView candidateView;

    @ViewInject(R.id.edit_area)
    private FrameLayout editArea;

    /**
     * Found in the inflated layout in initEditArea, so it is null until onCreate has run.
     */
    private VerticalEditText editText;

    /**
     * Filled from the mIsAllowEmptyContent extra; it defaults to false, so callers must opt in to
     * empty results.
     */
    private boolean allowEmptyContent = false;

    @Override
    public ViewGroup getTopContainer() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回按钮控制
            case R.id.iv_return:
                finish();
                overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
                break;

            case R.id.iv_done: // 完成,发送 or setresult
                CharSequence content = this.editText.getText();
                // Empty text blocks done only when empty text is not allowed; the activity then
                // stays open with a toast.
                if (!this.allowEmptyContent && TextUtils.isEmpty(content)) {
                    // 提示字段内容不为空
                    ToastUtils.showVerticalToast(this, getString(R.string.content_empty), Toast.LENGTH_SHORT);
                    return;
                }

                // setresult to parent
                Intent resultIntent = new Intent();
                // Empty text is returned as "", so the caller always receives a non-null string.
                resultIntent.putExtra("RESULT_CONTENT", String.valueOf(TextUtils.isEmpty(content) ? "" : content));
                // The result must be set before finish for the caller's onActivityResult to
                // receive it.
                setResult(RESULT_OK, resultIntent);

                finish();
                overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEditArea();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so keyboard setting changes made elsewhere take effect when the
        // user comes back.
        this.keyboardView.reloadPreferences(this);
    }

    private void initEditArea() {
        // Inflated with attachToRoot true, so the returned view is editArea itself and the lookups
        // below search inside it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_write_report, this.editArea, true);

        // status bar fix
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // sdk4.4
            View topLayout = contentView.findViewById(R.id.ll_top);
            if (topLayout != null) {
                topLayout.setPadding(0, 0, 0, 0);

            }
        } else {
            // From KitKat on, the content sits under the translucent status bar, so ll_top is
            // pushed down by its height; a height of 0 leaves it unchanged.
            int statusBarHeight = getStatusBarHeight();
            if (statusBarHeight > 0) {
                View topLayout = contentView.findViewById(R.id.ll_top);
                if (topLayout != null) {
                    topLayout.setPadding(0, statusBarHeight, 0, 0);
                }
            }
        }

        ImageView doneButton = (ImageView) contentView.findViewById(R.id.iv_done);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setImageResource(R.drawable.bar_done);
        doneButton.setClickable(true);
        doneButton.setOnClickListener(this);


        this.editText = (VerticalEditText) contentView.findViewById(R.id.ve_write_report);
        ImageView returnButton = (ImageView) contentView.findViewById(R.id.iv_return);
        TextView titleText = (TextView) contentView.findViewById(R.id.tv_bar_title);

        // The caller's code picks the title and hint: 321 report, 123 profile, 567 translation,
        // 876 description. Only the last three prefill from DEFAULT_CONTENT; any other code keeps
        // the layout's own title and hint.
        int requestCode = getIntent().getIntExtra("requestCode", 0);
        if (requestCode == 321) {
            titleText.setText(getString(R.string.bar_title_report));
            this.editText.setHint(getString(R.string.hint_report_detail));
        } else if (requestCode == 123) {
            titleText.setText(getString(R.string.bar_title_edit_profile));
            this.editText.setHint(getString(R.string.hint_user_profile));

            String default_content = getIntent().getStringExtra("DEFAULT_CONTENT");
            if (!TextUtils.isEmpty(default_content)) {
                editText.setText(default_content);
            }
        } else if (requestCode == 567) {
            titleText.setText(getString(R.string.bar_title_add_trans));
            this.editText.setHint(getString(R.string.add_trans_hint));

            String default_content = getIntent().getStringExtra("DEFAULT_CONTENT");
            if (!TextUtils.isEmpty(default_content)) {
                editText.setText(default_content);
            }
        } else if (requestCode == 876) {
            titleText.setText(getString(R.string.bar_title_add_desc));
            this.editText.setHint(getString(R.string.add_description_hint));

            String default_content = getIntent().getStringExtra("DEFAULT_CONTENT");
            if (!TextUtils.isEmpty(default_content)) {
                editText.setText(default_content);
            }

        }

        // Read regardless of the request code, so any caller can allow an empty result.
        this.allowEmptyContent = getIntent().getBooleanExtra("mIsAllowEmptyContent", false);

        //设置监听
        returnButton.setOnClickListener(this);

        // 设置输入框事件
        this.editText.setOnClickListener(this);


        // attach keyboard
        this.keyboardView.attach(this.editText, this.candidateView);
    }

}
