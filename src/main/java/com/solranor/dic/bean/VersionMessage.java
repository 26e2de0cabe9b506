/*
 * Holds the version reply as three plain strings, client_version, the download address and a
 * description, with no parsing or comparison done here.
 */
package com.solranor.dic.bean;

/**
 * 版本信息 (index/version).
 */
public class VersionMessage {

    private String client_version;
    private String download;
    private String description;

    public String getClient_version() {
        return client_version;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
