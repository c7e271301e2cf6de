// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.sharesdk;

import java.io.File;

/** What a share carries: title, text, target URL and a media file. */
public class GAShareParams {
    private String title;
    private String text;
    private String targetUrl;
    private File file;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public File getFile() {
        return file;
    }

    public void setObjMedia(File file) {
        this.file = file;
    }
}
