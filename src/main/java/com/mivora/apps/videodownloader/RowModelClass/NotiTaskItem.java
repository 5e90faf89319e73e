package com.mivora.apps.videodownloader.RowModelClass;

import com.mivora.apps.videodownloader.UtilsClass.NotificationAsync;

/**
 * A running download task and the notification ID it reports under.
 */
public class NotiTaskItem {
    NotificationAsync task;
    int id;

    public NotiTaskItem(NotificationAsync task, int id) {
        this.task = task;
        this.id = id;
    }
}
