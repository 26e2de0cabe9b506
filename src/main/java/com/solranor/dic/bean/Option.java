/*
 * Holds one report choice as an id and its text, plus a checked flag that setChecked and isChecked
 * use to record whether it is selected.
 */
package com.solranor.dic.bean;

/**
 * 举报选项中的一项.
 */
public class Option {

    private int id;
    private String content;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
