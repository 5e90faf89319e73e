package com.mivora.apps.videodownloader.UtilsClass;

import com.mivora.apps.videodownloader.RowModelClass.URLVideoSize;

import java.util.ArrayList;

public class MyArrayList {
    /**
     * True when the list already holds a link with the same URL, whatever its label.
     */
    public static boolean CheckExist(ArrayList<URLVideoSize> list, URLVideoSize item) {
        for (URLVideoSize urlVideoSize : list) {
            if (urlVideoSize.getUrl().equals(item.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
