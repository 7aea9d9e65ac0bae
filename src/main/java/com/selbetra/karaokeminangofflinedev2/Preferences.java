/*
 * Typed access to the private "setting" SharedPreferences file. Each getter supplies a default for
 * when its key has never been written.
 */
package com.selbetra.karaokeminangofflinedev2;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    public Preferences(Context context) {
        this.context = context;
        sharedPreferences = this.context.getSharedPreferences("setting", mode);
        // One editor is created and reused. commit writes synchronously.
        editor = sharedPreferences.edit();
    }

    public void setAutorekam(boolean autorekam)
    {
        editor.putBoolean("autorekam", autorekam);
        editor.commit();
    }
    public boolean getAutoRekam()
    {
        return sharedPreferences.getBoolean("autorekam",false);
    }


    public boolean getSpeedVoice()
    {
        // Defaults to true, so the vocal offset is applied unless false has been stored under this
        // key.
        return sharedPreferences.getBoolean("speedvoice",true);
    }


    public String getAdmobBannerId()
    {
        // Used when no banner ad unit id is stored under "admobbannerid".
        return sharedPreferences.getString("admobbannerid", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    public String getInterstialadmobid(){
        return  sharedPreferences.getString("interstialadmobid", "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
    }
}
