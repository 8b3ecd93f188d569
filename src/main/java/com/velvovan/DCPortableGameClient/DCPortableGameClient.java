package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.brasaria.DoraemonGadgetRush.egame.ExpansionDownloaderService;
import com.iap.JniHandler;
import com.iap.JniPayHelper;
import com.um.JniUmHelper;
import com.umeng.analytics.game.UMGameAgent;
import com.velvovan.DCPortableGameClient.audio.DCAudioEngine;

import brasaria.android.pay.Brasaria_Entry;

/**
 * The game activity: hosts the native game (libmain.so), starts the pay bridge, analytics,
 * audio and the expansion downloader, and forwards its lifecycle to the pay SDK.
 */
public class DCPortableGameClient extends Activity {

    static {
        System.loadLibrary("jansson");
        System.loadLibrary("main");
    }

    private DCAudioEngine mAudioEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JniPayHelper.init(this, this, new Handler());
        JniUmHelper.init(this);
        UMGameAgent.init(this);
        mAudioEngine = new DCAudioEngine(this);
        startService(new Intent(this, ExpansionDownloaderService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Brasaria_Entry.getInstance(this).onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Brasaria_Entry.getInstance(this).onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Brasaria_Entry.getInstance(this).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Brasaria_Entry.getInstance(this).onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Brasaria_Entry.getInstance(this).onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Brasaria_Entry.getInstance(this).onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Brasaria_Entry.getInstance(this).onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        mAudioEngine.end();
        Brasaria_Entry.getInstance(this).onDestroy();
        JniHandler.exitCpp();
        super.onDestroy();
    }
}
