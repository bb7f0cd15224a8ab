/*
 * Two-tab screen: a three-column grid of online sticker packs filled by a background fetch, and a
 * favorites list built from the ThemeStore records with drag support through an ItemTouchHelper.
 * Tapping a pack opens StickerPackDetail with that item as an extra. Folders selected in the
 * favorites list build up in selectedPacks, and switching back to Browse deletes each one's folder
 * and record before refreshing the grid. When the favorites adapter reports a new list through
 * onFavoritesUpdated, the store's records are replaced with that list in its order.
 */
package com.drabeto.stylist.keyboard.font.pro.Stickers.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.stylist.keyboard.font.pro.R;
import com.drabeto.stylist.keyboard.font.pro.Uitls.AdHelper;

import dont.do_.ThemeAdapter;
import dont.do_.ThemeCatalogAdapter;
import dont.do_.ThemeDragCallback;
import dont.do_.ThemeDragStarter;
import dont.do_.ThemeFavoritesListener;
import dont.do_.ThemeFetchListener;
import dont.do_.ThemeFetchTask;
import com.drabeto.stylist.keyboard.font.pro.Uitls.FileUtils;
import dont.do_.ThemeItem;
import dont.do_.ThemeItemClickListener;
import dont.do_.ThemeRecord;
import dont.do_.ThemeSelectionCallbacks;
import dont.do_.ThemeStore;

import java.util.ArrayList;

/**
 * Browses sticker packs and manages the favorite sticker packs.
 */
public class StickerLibrary extends AppCompatActivity implements ThemeFavoritesListener, ThemeDragStarter {
    RecyclerView stickerPacks;
    RecyclerView favoritesList;
    ImageView backButton;
    FrameLayout browserButton;
    FrameLayout favoriteButton;
    View browseIndicator;
    View downloadIndicator;
    ThemeAdapter favoritesAdapter;
    ThemeCatalogAdapter packAdapter;
    ItemTouchHelper itemTouchHelper;
    /**
     * Folder names added on select and removed on deselect; remove takes only the first match. It
     * is emptied only by uninstallSelectedPacks.
     */
    ArrayList<String> selectedPacks=new ArrayList<>();
    ThemeStore stickerDb;
    CardView notificationCard;
    /**
     * Created in onFetchStart and dismissed in onFetchComplete or onDestroy.
     */
    ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    ThemeFetchTask fetchTask;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_library);
        FrameLayout adContainer = findViewById(R.id.adView_container);
        AdHelper.loadBanner(this, adContainer);
        stickerDb=ThemeStore.getInstance(this);

        browserButton=findViewById(R.id.browserbtn);
        favoriteButton=findViewById(R.id.favoritebtn);
        browseIndicator=findViewById(R.id.browse_indicator);
        downloadIndicator=findViewById(R.id.download_indicator);
        stickerPacks=findViewById(R.id.stickerpacks);
        notificationCard=findViewById(R.id.notifcaiton);

        backButton=findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Three packs per row in the browse grid.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getApplicationContext(),3);
        stickerPacks.setLayoutManager(gridLayoutManager);


        favoritesList=findViewById(R.id.favorite_listview);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext());
        favoritesList.setLayoutManager(linearLayoutManager);
        // Selecting only marks a pack; nothing is deleted until the user switches to Browse.
        favoritesAdapter=new ThemeAdapter(this, new ThemeSelectionCallbacks() {
            @Override
            public void onSelected(String folder) {
                selectedPacks.add(folder);
                Log.d("StickerPAckNamesSelect",selectedPacks.toString());

            }

            @Override
            public void onDeselected(String folder) {
                selectedPacks.remove(folder);
                Log.d("StickerPAckNamesSelect",selectedPacks.toString());
            }

            @Override
            public void onRecordUpdated(ThemeRecord record) {

            }
        },this,this);


        // The drag callback is wired to the same adapter the list shows, and onStartDrag below
        // hands drags to this helper.
        ThemeDragCallback dragCallback=new ThemeDragCallback(favoritesAdapter);
        itemTouchHelper=new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(favoritesList);

        favoritesList.setAdapter(favoritesAdapter);

        // The item is passed as a parcelable extra under "stickerPackOnline", the key
        // StickerPackDetail reads.
        packAdapter=new ThemeCatalogAdapter(this, new ThemeItemClickListener() {
            @Override
            public void onItemClick(ThemeItem themeItem) {
                Log.d("StickerPack",themeItem.name);
                Intent stickerPackDetail=new Intent(StickerLibrary.this,StickerPackDetail.class);
                stickerPackDetail.putExtra("stickerPackOnline",themeItem);
                startActivity(stickerPackDetail);
            }
        });
        stickerPacks.setAdapter(packAdapter);

        fetchTask = new ThemeFetchTask(new ThemeFetchListener() {
            @Override
            public void onFetchStart() {
                // Not cancelable, so it stays up until onFetchComplete or onDestroy dismisses it.
                progressDialog=ProgressDialog.show(StickerLibrary.this,"Sticker Library","Gettting Fancy StickerPacks.",true,false);
            }

            @Override
            public void onFetchComplete(ArrayList<ThemeItem> themes) {
                // Replaces the grid's items with the fetched list and closes the dialog opened in
                // onFetchStart.
                packAdapter.setItems(themes);
                progressDialog.dismiss();
            }
        });
        fetchTask.execute();
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBrowse();
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFavorites();
            }
        });
    }

    @Override
    protected void onResume() {
        // The grid is refreshed on each return, including from StickerPackDetail, where favorites
        // can change.
        packAdapter.refreshState();
        packAdapter.notifyDataSetChanged();
        Log.d("ResumeChange","resumeChanged");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A fetch still running is cancelled, so its result never reaches this screen, and its
        // dialog goes with the screen.
        fetchTask.cancel(true);
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Change views to Favorites and also update data
     */
    public void showFavorites(){
        notificationCard.setVisibility(View.GONE);
        stickerPacks.setVisibility(View.GONE);
        favoritesList.setVisibility(View.VISIBLE);
        browseIndicator.setVisibility(View.GONE);
        downloadIndicator.setVisibility(View.VISIBLE);
        // Records are reloaded from the store each time the tab opens, so the list matches the
        // current store.
        favoritesAdapter.setRecords(stickerDb.getRecords());

    }

    /**
     * Change views to Browse and also update the highlighted Views.
     */
    public void showBrowse(){
        notificationCard.setVisibility(View.VISIBLE);
        stickerPacks.setVisibility(View.VISIBLE);
        favoritesList.setVisibility(View.GONE);
        browseIndicator.setVisibility(View.VISIBLE);
        downloadIndicator.setVisibility(View.GONE);
        // Deletion runs before the grid refresh, so the refresh sees the store without the removed
        // packs.
        uninstallSelectedPacks();
        packAdapter.refreshState();
        packAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the sticker packs selected in the favorites list.
     */
    private void uninstallSelectedPacks(){
        for(String pack:selectedPacks){
            // Each selected folder name is looked up as a record; its folder on disk is deleted
            // first, then the record.
            ThemeRecord record=stickerDb.getRecord(pack);
            FileUtils.deleteFile(record.folderName);
           stickerDb.removeRecord(record);
        }
        // Emptied so the same packs are not processed again on the next switch.
        selectedPacks.clear();
    }

    @Override
    public void onFavoritesUpdated(ArrayList<ThemeRecord> records) {
        // Every record is dropped and the given list is added back in its order; an empty list
        // leaves the store empty.
        stickerDb.clearRecords();
        for (ThemeRecord record:records){
            stickerDb.addRecord(record);
        }

    }

    @Override
    public void onStartDrag(ThemeAdapter.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
