package com.solranor.bainu;

import android.net.Uri;

public class ShareContent {

    private String title;
    private String text;
    private byte[] imageData;
    private Uri imageUri;
    private int versionCode;
    private VersionProvider versionProvider;


    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public ShareContent(VersionProvider versionProvider){
        this.versionProvider = versionProvider;
        versionCode = versionProvider.getVersion();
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

    public VersionProvider getVersionProvider(){
        return versionProvider;
    }

    public interface VersionProvider{
        int getVersion();
    }
}
