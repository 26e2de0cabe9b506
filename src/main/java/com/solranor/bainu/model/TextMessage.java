package com.solranor.bainu.model;

import com.solranor.bainu.ShareContent;

/**
 * Type 1 selects the text branch, which requires non-empty text.
 */
public class TextMessage implements ShareContent.MediaObject {

    String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return 1;
    }
}
