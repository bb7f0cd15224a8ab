/*
 * Offers a 24-hour ad-free period in return for watching a rewarded video. Tapping the watch
 * button shows a blocking wait dialog and loads the ad. A successful load dismisses that dialog
 * and shows the ad. While the ad plays, onRewarded sets rewardEarned. When the ad closes, that
 * flag decides between saving the expiry time and showing a congratulation dialog, or showing a
 * dialog about closing the ad early. A load or show failure replaces the wait dialog with a
 * network-issue dialog.
 */
package com.drabeto.stylist.keyboard.font.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.google.android.gms.ads.AdRequest;

import dont.do_.RewardInfo;
import dont.do_.RewardedVideoAd;
import dont.do_.RewardedAdShowListener;
import dont.do_.RewardedAdLoadListener;

public class DisableAdActivity extends AppCompatActivity {
    LinearLayout watchAdButton;
    Button cancelButton;
    Dialog progressDialog;
    /**
     * Created once in onCreate and reused for each load and show started by the watch button.
     */
    RewardedVideoAd rewardedAd;

    /**
     * Set only in onRewarded and never cleared, so once a reward is earned it stays true while
     * this activity lives.
     */
    boolean rewardEarned = false;

    private void saveAdFreePeriod() {
        SharedPreferences prefs = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // Stores an expiry time of now plus 86,400,000 ms. That product fits in an int before
        // being added to the long time, so now = 1,000,000 gives 87,400,000. The key must match
        // whatever code reads the ad-free limit.
        prefs.edit().putLong("disbaleAdTimeLimit", System.currentTimeMillis() + (24 * 60 * 60 * 1000)).commit();
        showCongratulationDialog();
    }

    private void showNetworkIssueDialog() {
        // The dialog is not cancelable, so its got_it button is the only way out. Dismissing it
        // leaves this screen open so the user can try again.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_network_issue);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button button = dialog.findViewById(R.id.got_it);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showPleaseWaitDialog() {
        // Kept in a field so the load and show callbacks can dismiss it; each tap on the watch
        // button replaces it with a new dialog.
        progressDialog = new Dialog(DisableAdActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.dialog_please_wait);
        Window window = progressDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
    }

    private void showCongratulationDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_congratulation);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button button = dialog.findViewById(R.id.got_it);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first and then finishing closes both the dialog and this screen once
                // the reward has been saved.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void showCloseAdDialog() {
        // Shown when the ad closes without a reward; dismissing it keeps the user here to try
        // again.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_close_ad);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button button = dialog.findViewById(R.id.got_it);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disable_ad);
        watchAdButton = findViewById(R.id.watch_ad);
        cancelButton = findViewById(R.id.cancel_btn);

        rewardedAd = new RewardedVideoAd(this, getString(R.string.video_rewerd_id));


        // Cancel leaves without saving anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPleaseWaitDialog();
                RewardedAdLoadListener loadCallback = new RewardedAdLoadListener() {
                    @Override
                    public void onLoaded() {
                        // The wait dialog is removed before the ad appears, so it does not stay
                        // behind the video.
                        progressDialog.dismiss();
                        RewardedAdShowListener adCallback = new RewardedAdShowListener() {

                            @Override
                            public void onClosed() {
                                // onRewarded must have fired before the close for the ad-free time
                                // to be saved.
                                if (rewardEarned) {
                                    saveAdFreePeriod();
                                } else {
                                    showCloseAdDialog();
                                }
                            }

                            @Override
                            public void onFailedToShow(int errorCode) {
                                progressDialog.dismiss();
                                showNetworkIssueDialog();
                            }

                            @Override
                            public void onOpened() {
                            }

                            @Override
                            public void onRewarded(RewardInfo rewardItem) {
                                rewardEarned = true;
                            }
                        };

                        rewardedAd.show(DisableAdActivity.this, adCallback);
                    }

                    @Override
                    public void onFailedToLoad(int errorCode) {
                        progressDialog.dismiss();
                        showNetworkIssueDialog();
                    }
                };
                // Each tap starts a fresh load with a new request; the callbacks above run once
                // that load completes or fails.
                rewardedAd.load(new AdRequest.Builder().build(), loadCallback);
            }
        });
    }
}
