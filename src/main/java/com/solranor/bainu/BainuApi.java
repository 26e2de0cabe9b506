/*
 * Public contract to check install state, send a share and fetch installer URL.
 */
package com.solranor.bainu;

public interface BainuApi {

    boolean isInstalled();
    boolean share(ShareRequest request);
    String getDownloadUrl();

}
