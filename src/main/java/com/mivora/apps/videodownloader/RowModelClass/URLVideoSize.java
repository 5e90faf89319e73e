package com.mivora.apps.videodownloader.RowModelClass;

/**
 * One video link found on a page, with the label the pick list shows for it (a size or a quality).
 */
public class URLVideoSize {
    private final String url;
    private final String size;

    public URLVideoSize(String url, String size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
