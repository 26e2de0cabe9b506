/*
 * Lets the user write a description for a word. It shows the word given through setWord, focuses
 * the text field and opens the keyboard. The typed text is handed back through the callback when
 * the view is destroyed. setWord must be called before the view is created, and setCallback before
 * it is closed.
 */
package com.solranor.dic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solranor.dic.R;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.ResultCallback;
import com.solranor.dic.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加单词词条描述
 */
@ContentView(R.layout.fragment_add_word_desc)
public class AddWordDescFragment extends BaseFragment {
    @ViewInject(R.id.tv_word)
    private TextView wordView;
    @ViewInject(R.id.et_desc)
    private EditText descEdit;
    @ViewInject(R.id.tv_bar_title)
    private TextView titleView;

    private ResultCallback<String> callback;
    private String word;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        wordView.setText(StringUtils.defaultIfEmpty(word, ""));
        titleView.setText(getString(R.string.bar_title_add_desc));
        showKeyboard();
        return view;
    }

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Event(R.id.iv_bar_back)
    private void returnClick(View view) {
        String content = String.valueOf(descEdit.getText());
        // Back is refused above 100 characters: a 101-character text shows a toast and the page
        // stays open. With 100 or fewer, the back stack is popped, which destroys the view and
        // fires the callback.
        if(!TextUtils.isEmpty(content) && content.length() > 100){
            ToastUtils.showVerticalToast(getActivity(), getString(R.string.limit_word_count), Toast.LENGTH_SHORT);
            return;
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    //设置获取焦点，并弹出键盘
    private void showKeyboard() {
        descEdit.setFocusable(true);
        descEdit.setFocusableInTouchMode(true);
        descEdit.requestFocus();
        // The handler is bound to the calling main thread. The 200 ms delay lets the freshly
        // created view take focus before the keyboard is requested for it.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                InputMethodManager inputManager = (InputMethodManager) descEdit
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(descEdit, 0);
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(0, 200);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The text is read here rather than on a save action, so every way of closing reports the
        // current content, even an empty string.
        String content = String.valueOf(descEdit.getText());
        if(callback != null){
            callback.onResult(content);
        }
    }
}
