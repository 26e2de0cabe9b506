/*
 * Wraps a MediaObject with optional text and an image URI for one share. The content type is
 * copied from the media object once, at construction.
 */
package com.solranor.bainu;

import android.net.Uri;

public class ShareContent {

    private String title;
    private String text;
    private byte[] imageData;
    private Uri imageUri;
    private int type;
    private MediaObject mediaObject;


    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * mediaObject must be non-null, since its type is read here; later changes to its type are not
     * reflected in type.
     */
    public ShareContent(MediaObject mediaObject){
        this.mediaObject = mediaObject;
        type = mediaObject.getType();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public MediaObject getMediaObject(){
        return mediaObject;
    }

    public interface MediaObject{
        int getType();
    }
}
