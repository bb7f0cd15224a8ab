/*
 * Shows a loading screen while an interstitial ad loads, then tries to show the ad two seconds
 * later. If the ad is ready at that point it is shown, and closing it opens DisableAdActivity. If
 * it is not ready, or it fails to load, the screen just finishes.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AppLoading extends AppCompatActivity {
    InterstitialAd interstitialAd;
    @Override
    public void onBackPressed() {
        // Do nothing to disable the back button
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_loading);

        // The ad is bound to the application context; its unit id comes from a string resource.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interestial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the interstitial leads straight to the screen that offers a rewarded
                // video for an ad-free period.
                Intent intent = new Intent(AppLoading.this, DisableAdActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finish();
            }
        });

        // Waits 2000 ms on the main thread. A load that is still pending at that point means no ad
        // is shown, and the screen finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                else {
                    finish();
                }
            }
        }, 2000);
    }
}
