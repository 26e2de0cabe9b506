/*
 * Holds the image payload of a share as a network Uri, a local Uri or raw bytes. The setters only
 * store values, and every check on them happens when the message is bundled.
 */
package com.solranor.bainu.model;

import android.net.Uri;

import com.solranor.bainu.ShareContent;

/**
 * Type 2 selects the image branch, which reads netUri first, then localUri, then imageBytes.
 */
public class ImageMessage implements ShareContent.MediaObject {

    /**
     * Unset fields stay null. The bundler rejects the image only when all three are null or the
     * byte array is empty.
     */
    private Uri netUri;
    private byte[] imageBytes;
    private Uri localUri;

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getNetUri() {
        return netUri;
    }

    public void setNetUri(Uri netUri) {
        this.netUri = netUri;
    }

    @Override
    public int getType() {
        return 2;
    }

}
