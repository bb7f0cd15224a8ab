/*
 * Shows one online sticker pack, read from the "stickerPackOnline" extra: header fields, a
 * four-column sticker grid filled by a ThemeDownloadTask, and a favorite toggle. The download task
 * reports a ThemeRecord, kept in packInfo, and the sticker list; when the list arrives, an
 * interstitial is shown if one has loaded. Turning favorite off deletes the saved folder and its
 * record; turning it on runs ThemeSaveTask on packInfo's folder and stores a new record holding
 * the saved path. On destroy, each entry listed under packDir is passed to FileUtils.deleteFile.
 */
package com.drabeto.stylist.keyboard.font.pro.Stickers.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.stylist.keyboard.font.pro.R;
import com.drabeto.stylist.keyboard.font.pro.Uitls.AdHelper;
import com.drabeto.stylist.keyboard.font.pro.Uitls.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dont.do_.DownloadProgressListener;
import com.bumptech.glide.Glide;
import dont.do_.ThemeDownloadResult;
import dont.do_.ThemeDownloadTask;
import dont.do_.Sticker;
import dont.do_.StickerAdapter;
import dont.do_.ThemeFileClickListener;
import dont.do_.ThemeItem;
import dont.do_.ThemeRecord;
import dont.do_.ThemeSaveTask;
import dont.do_.ThemeStore;

import java.io.File;
import java.util.ArrayList;

public class StickerPackDetail extends AppCompatActivity {
    ImageView packImage;
    ImageView favoriteIcon;
    ImageView backButton;
    TextView packName;
    TextView packAuthor;
    TextView packDescription;
    RecyclerView stickerGrid;
    /**
     * The online pack received through the intent; every header field and the download use it.
     */
    ThemeItem stickerPack;
    /**
     * Null until the download task calls onRecordCreated.
     */
    ThemeRecord packInfo;
    StickerAdapter stickerAdapter;
    ThemeStore stickerDb;
    boolean isFavorite=false;
    /**
     * Record of the saved pack, loaded in onCreate or set in onSaved, and used to delete the pack
     * when favorite is turned off.
     */
    ThemeRecord favoritePack;
    /**
     * Folder under the app's external data directory whose entries are deleted when the screen is
     * destroyed.
     */
    String packDir;
    ProgressDialog progressDialog;
    InterstitialAd interstitialAd;

    /**
     * Shows the filled or outlined favorite icon depending on isFavorite.
     */
    private void updateFavoriteIcon(){
        if (isFavorite){
            favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
        }else{
            favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_detail);
        FrameLayout adContainer = findViewById(R.id.adView_container);
        AdHelper.loadBanner(this, adContainer);

        // The interstitial is loaded in advance so it may be ready once the stickers arrive.
        interstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit ID
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interestial));

        AdRequest adRequest = new AdRequest.Builder()

                .build();
        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested after each close, so a later show has one loaded.
                AdRequest adRequest = new AdRequest.Builder()

                        .build();
                interstitialAd.loadAd(adRequest);
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

        });

        stickerDb=ThemeStore.getInstance(this);
        // Built from the external storage root plus the package name.
        packDir=Environment.getExternalStorageDirectory().toString()+"/Android/data/"+this.getPackageName()+"/Stickers/";

        packImage=findViewById(R.id.stickerpack_img);
        packName=findViewById(R.id.stickerpack_name);
        packAuthor=findViewById(R.id.stickerpack_author);
        packDescription=findViewById(R.id.sticker_description);
        favoriteIcon=findViewById(R.id.favorite_ic);
        backButton=findViewById(R.id.back);
        stickerGrid=findViewById(R.id.sticker_gridview);
        // Four stickers per row.
        GridLayoutManager layoutManager =new GridLayoutManager(getApplicationContext(),4);
        stickerGrid.setLayoutManager(layoutManager);
        stickerAdapter=new StickerAdapter(this, new ThemeFileClickListener() {
            @Override
            public void onFileClick(Sticker file) {

            }
        });
        stickerGrid.setAdapter(stickerAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        try{
           stickerPack=getIntent().getParcelableExtra("stickerPackOnline");

        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

        Glide.with(this).load(stickerPack.imageUrl).into(packImage);
        packName.setText(stickerPack.name);
        packAuthor.setText(stickerPack.author);
        packDescription.setText(stickerPack.description);

        // Decides the starting icon and whether the first tap removes or saves the pack.
        isFavorite=stickerDb.isFavorite(stickerPack);
        updateFavoriteIcon();

        if (isFavorite){
            // The stored record is looked up by pack name so removal can find its folder.
            favoritePack=stickerDb.getRecord(stickerPack.name);
        }

        // The download starts as soon as the screen opens; its callbacks fill packInfo and the
        // grid.
        new ThemeDownloadTask(this, new DownloadProgressListener() {
            @Override
            public void onRecordCreated(ThemeRecord record) {
               packInfo=record;
            }

            @Override
            public void onFilesLoaded(ArrayList<Sticker> files) {
                stickerAdapter.setStickers(files);
                // The ad is shown only if it has already loaded; nothing waits for it.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }

            @Override
            public void onProgress(long loaded, long total) {

            }

            @Override
            public void onError(String err) {

            }
        },stickerPack,true).execute();

        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFavorite){
                    // The folder is deleted first, then the record, using the record from onCreate
                    // or the last onSaved.
                    FileUtils.deleteFile(favoritePack.folderName);
                    stickerDb.removeRecord(favoritePack);
                    Toast.makeText(StickerPackDetail.this,"StickerPack removed from favorites",Toast.LENGTH_LONG).show();
                    isFavorite=false;
                }else if (packInfo != null){
                    // Saving copies the downloaded folder from packInfo, which the download task
                    // sets in onRecordCreated; until then, or after a failed download, there is
                    // nothing to save.
                    new ThemeSaveTask(StickerPackDetail.this, new ThemeDownloadResult() {
                        @Override
                        public void onSaveStart() {
                            progressDialog = ProgressDialog.show(StickerPackDetail.this, "Sticker Library", "Installing StickerPack.", true, false);
                        }

                        @Override
                        public void onSaved(String path) {
                            favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
                            // The new record keeps the saved path as its folder and copies the
                            // other fields from the online item.
                            ThemeRecord record=new ThemeRecord();
                            record.folderName=path;
                            record.author=stickerPack.author;
                            record.description=stickerPack.description;
                            record.name=stickerPack.name;
                            stickerDb.addRecord(record);
                            // Updating both fields means the next tap removes this newly saved
                            // record.
                            isFavorite=true;
                            favoritePack=record;
                            updateFavoriteIcon();
                            progressDialog.dismiss();
                        }
                    },packInfo.folderName).execute();
                    // This toast appears right after the save starts, before onSaved runs.
                    Toast.makeText(StickerPackDetail.this,"StickerPack added to favorites",Toast.LENGTH_LONG).show();
                }

                // On the save path isFavorite stays false until onSaved, so this still shows the
                // outlined icon.
                updateFavoriteIcon();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Each entry in packDir is deleted when the screen is destroyed, whether or not the pack
        // was saved.
        File dir=new File(packDir);
        File[] files=dir.listFiles();
        // listFiles() returns null when the directory does not exist
        if (files != null) {
            for (File file:files){
                FileUtils.deleteFile(file.getPath());
            }
        }
        super.onDestroy();
    }
}
