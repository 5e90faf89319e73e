package com.mivora.apps.videodownloader.vimeolibs;

/**
 * Called once per fetch, off the main thread.
 */
public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
