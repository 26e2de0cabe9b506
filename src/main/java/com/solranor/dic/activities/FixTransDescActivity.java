/*
 * Reuses the add-translation screen to edit only the description of an existing translation,
 * identified by the "transId" extra. After AddTransActivity.onCreate sets up the editor, it fills
 * both fields from the "translation" and "trans_desc" extras and locks the translation field. Done
 * posts ApiRequests.updateTransDescRequest and, on code 0, broadcasts the new description under
 * ACTION_FIX_TRANS_DESC before closing. All other clicks go to the parent.
 */
package com.solranor.dic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solranor.advancedtextview.VerticalTextView;
import com.solranor.dic.R;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.ToastUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FixTransDescActivity extends AddTransActivity {
    /**
     * Receivers register for this action to get the updated description in the "trans_desc" extra.
     */
    public static String actionFixTransDesc = "ACTION_FIX_TRANS_DESC";

    @ViewInject(R.id.vt_add_trans)
    private VerticalTextView fixTransView;

    @ViewInject(R.id.vt_description)
    private VerticalTextView fixDescView;

    /**
     * Taken from the intent, with 0 when the extra is missing.
     */
    private int transId;

    /**
     * This runs only after the parent has wired the done button, which it does only when the
     * intent also carries a "word" extra.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_done:
                CharSequence desc = this.fixDescView.getText();
                // As in the parent, a missing or placeholder description is sent and broadcast as
                // an empty string.
                desc = desc == null ? "" : desc;
                if (desc.equals(getString(R.string.add_description_hint))) {
                    desc = "";
                }

                RequestParams params = ApiRequests.updateTransDescRequest(this,
                        this.transId,
                        StringUtils.defaultIfEmpty(String.valueOf(desc), ""));
                // Held in a final local so the callback broadcasts exactly the text that was sent.
                final CharSequence desc_pre = desc;
                x.http().post(params, new ResponseCallback(this, true, true, true) {
                    @Override
                    public void success(int code, String response) {
                        if (code == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("trans_desc", desc_pre);
                            intent.setAction(FixTransDescActivity.actionFixTransDesc);
                            FixTransDescActivity.this.sendBroadcast(intent);

                            ToastUtils.showSuccessToast(FixTransDescActivity.this.getApplication());

                            FixTransDescActivity.this.finish();
                        }
                    }
                });

                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate must run first: it injects the views and writes the placeholder
        // texts, which the lines below then overwrite.
        super.onCreate(savedInstanceState);
        String trans = getIntent().getStringExtra("translation");
        String transDesc = getIntent().getStringExtra("trans_desc");
        this.transId = getIntent().getIntExtra("transId", 0);

        fixTransView.setText(StringUtils.defaultIfEmpty(trans, ""));
        // The translation is shown read-only; clearing its listener stops a tap from opening the
        // translation editor, while the description field still opens its editor.
        fixTransView.setEnabled(false);
        fixTransView.setOnClickListener(null);

        fixDescView.setText(StringUtils.defaultIfEmpty(transDesc, ""));
    }
}
