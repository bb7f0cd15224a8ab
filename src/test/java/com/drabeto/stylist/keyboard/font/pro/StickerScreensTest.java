/*
 * Tests the sticker library and pack detail screens against the catalog served to the app. tapPack
 * waits for the catalog's two packs, lays out the list and clicks a row to capture the detail
 * intent; openPack builds that detail screen and waits for its three stickers; install clicks the
 * heart and waits until ThemeStore holds a record named after the pack. The tests then check files
 * under Stickers/<name>, removal on a second heart click, a failed download, closing the loading
 * dialog on leaving, and reordering and bulk removal of installed packs.
 */
package com.drabeto.stylist.keyboard.font.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import com.drabeto.stylist.keyboard.font.pro.Stickers.activity.StickerLibrary;
import com.drabeto.stylist.keyboard.font.pro.Stickers.activity.StickerPackDetail;
import dont.do_.ThemeAdapter;
import dont.do_.ThemeItem;
import dont.do_.ThemeRecord;
import dont.do_.ThemeStore;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StickerScreensTest extends AppTest {


    /** Taps a pack of the library's catalog and returns the intent that opens its detail screen. */
    static Intent tapPack(StickerLibrary library, int position) throws Exception {
        RecyclerView catalog = library.findViewById(R.id.stickerpacks);
        idleUntil(() -> catalog.getAdapter().getItemCount() == 2);
        // Items appear only after the catalog fetch, and a RecyclerView has no child views until
        // it is laid out, so both come before the click.
        layOut(catalog);
        catalog.getChildAt(position).performClick();
        return shadowOf(library).getNextStartedActivity();
    }

    /** Opens a pack of the library's catalog and waits for its stickers. */
    static StickerPackDetail openPack(StickerLibrary library, int position) throws Exception {
        Intent open = tapPack(library, position);
        StickerPackDetail detail = Robolectric.buildActivity(StickerPackDetail.class, open).setup().get();
        RecyclerView stickers = detail.findViewById(R.id.sticker_gridview);
        idleUntil(() -> stickers.getAdapter().getItemCount() == 3);
        return detail;
    }

    static void install(StickerPackDetail detail) throws Exception {
        // The pack name comes from the same parcelable extra the detail screen was opened with.
        String name = ((ThemeItem) detail.getIntent().getParcelableExtra("stickerPackOnline")).name;
        detail.findViewById(R.id.favorite_ic).performClick();
        idleUntil(() -> ThemeStore.getInstance(detail).getRecord(name) != null);
    }

    @Test
    public void packDetailShowsStickersAndTheHeartInstallsAndRemoves() throws Exception {
        StickerLibrary library = Robolectric.setupActivity(StickerLibrary.class);
        StickerPackDetail detail = openPack(library, 1);
        assertEquals("Food", ((android.widget.TextView) detail.findViewById(R.id.stickerpack_name)).getText().toString());
        assertEquals("Stub Studio", ((android.widget.TextView) detail.findViewById(R.id.stickerpack_author)).getText().toString());

        install(detail);
        ThemeRecord food = ThemeStore.getInstance(detail).getRecord("Food");
        assertEquals(new File(detail.getFilesDir(), "Stickers/Food").getPath(), food.folderName);
        assertEquals(3, new File(food.folderName).list().length);
        // After install the heart must show the filled favourite drawable.
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(((android.widget.ImageView) detail.findViewById(R.id.favorite_ic)).getDrawable()).getCreatedFromResId());

        // A second heart click removes the record and deletes the folder without any wait.
        detail.findViewById(R.id.favorite_ic).performClick();
        assertNull(ThemeStore.getInstance(detail).getRecord("Food"));
        assertFalse(new File(food.folderName).exists());
    }

    @Test
    public void aPackThatFailsToDownloadIsNotInstalled() throws Exception {
        Intent open = tapPack(Robolectric.setupActivity(StickerLibrary.class), 0);
        ThemeItem pack = open.getParcelableExtra("stickerPackOnline");
        // Appending to url breaks the pack's download address; the changed item is put back on the
        // intent before the screen is built.
        pack.url += ".missing";
        open.putExtra("stickerPackOnline", pack);
        StickerPackDetail detail = Robolectric.buildActivity(StickerPackDetail.class, open).setup().get();
        // Once the loading dialog closes, the heart click must not install anything.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.favorite_ic).performClick();
        assertNull(ThemeStore.getInstance(detail).getRecord(pack.name));
    }

    @Test
    public void leavingTheLibraryWhileItFetchesClosesItsDialog() throws Exception {
        // A bound socket that never answers keeps the fetch pending, so the loading dialog is
        // still up when the activity is destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            pointAt("http://127.0.0.1:" + silent.getLocalPort() + "/Keyboard/");
            ActivityController<StickerLibrary> library = Robolectric.buildActivity(StickerLibrary.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            library.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void libraryReordersInstalledPacksAndUninstallsCheckedOnes() throws Exception {
        StickerLibrary library = Robolectric.setupActivity(StickerLibrary.class);
        install(openPack(library, 0));
        install(openPack(library, 1));
        ThemeStore store = ThemeStore.getInstance(library);

        library.findViewById(R.id.favoritebtn).performClick();
        RecyclerView installed = library.findViewById(R.id.favorite_listview);
        layOut(installed);
        ThemeAdapter adapter = (ThemeAdapter) installed.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // moveItem writes the new order to the store: moving position 0 to 1 puts Food, installed
        // second, first.
        adapter.moveItem(0, 1);
        ArrayList<ThemeRecord> order = store.getRecords();
        assertEquals("Food", order.get(0).name);
        assertEquals("Animals", order.get(1).name);

        // Laid out again after the move so child 1 is the Animals row; pressing browserbtn then
        // removes only the checked pack.
        layOut(installed);
        ((CheckBox) installed.getChildAt(1).findViewById(R.id.pack_check)).setChecked(true);
        // The folder path is kept before removal because the record disappears with the pack.
        String animals = order.get(1).folderName;
        library.findViewById(R.id.browserbtn).performClick();
        assertEquals(1, store.getRecords().size());
        assertNull(store.getRecord("Animals"));
        assertFalse(new File(animals).exists());
        assertTrue(new File(store.getRecord("Food").folderName).exists());
    }
}
