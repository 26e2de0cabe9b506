/*
 * Carries the address of a shared web page. Type 5 routes it to the branch that requires an http
 * or https Uri and a thumbnail.
 */
package com.solranor.bainu.model;

import android.net.Uri;

import com.solranor.bainu.ShareContent;

/**
 * 分享网页的MediaObject
 *
 */
public class WebPageMessage implements ShareContent.MediaObject {

    private Uri uri;

    @Override
    public int getType() {
        return 5;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

}
