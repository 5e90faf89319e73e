package com.mivora.apps.videodownloader.vimeolibs;

import java.util.Map;

/**
 * The progressive streams of one video, by quality label ("360p", "540p", "720p", "1080p").
 */
public class VimeoVideo {
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
