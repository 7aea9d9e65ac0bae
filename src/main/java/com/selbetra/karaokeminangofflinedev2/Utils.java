package com.selbetra.karaokeminangofflinedev2;

import android.content.Context;

public class Utils {
    /**
     * Name of the recordings folder under external storage.
     */
    public static String getFolder(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Milliseconds that one vocal-offset step moves the voice against the music.
     */
    public static int getSpeedSuara(Context context) {
        return 100;
    }
}
