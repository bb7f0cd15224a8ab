/*
 * Lists themes from ThemeDatabaseHelper in two 2-column grids: a fixed grid of "defaultTheme" rows
 * and a tabbed grid that shows either "onlineTHEME" rows (tab 0) or "userTheme" rows (tab 1).
 * currentTab records which tab is shown, so onResume and the long-press favorite handler reload
 * the matching list. The online tab first shows stored rows, then runs ThemeLoadTask, whose
 * callback inserts the fetched themes into the database and shows every stored online theme again.
 * Tapping a theme in either grid opens ThemePreview with its id, and the create button opens
 * CustomThemeMaker. Every ColorChangeListener callback is left empty.
 */
package com.drabeto.stylist.keyboard.font.pro.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.stylist.keyboard.font.pro.CustomKeyboard.KeyboardCallbacks.ColorChangeListener;
import com.drabeto.stylist.keyboard.font.pro.R;
import com.drabeto.stylist.keyboard.font.pro.Uitls.PrefKeys;
import com.drabeto.stylist.keyboard.font.pro.XmlKeyboard.Key;

import dont.do_.DefaultThemesAdapter;
import dont.do_.MyThemesAdapter;
import dont.do_.Theme;
import dont.do_.ThemeClickListener;

import java.util.ArrayList;

public class ThemeSettingActivity extends AppCompatActivity implements ColorChangeListener {
    CardView createThemeButton;
    ImageView backButton;
    RecyclerView themeRecycler, defaultThemeRecycler;
    MyThemesAdapter myThemesAdapter;
    DefaultThemesAdapter defaultThemesAdapter;
    ThemeDatabaseHelper themeRepository;
    View myThemeIndicator, libraryIndicator;
    FrameLayout myThemesTab, onlineThemesTab;
    /**
     * 0 is the online tab and 1 is the user tab; it starts at 0 to match onCreate loading online
     * themes.
     */
    int currentTab = 0;
    private SharedPreferences prefs;

    private void loadDefaultThemes() {
        defaultThemesAdapter.clear();
        ArrayList<Theme> themes = themeRepository.getThemesByType("defaultTheme");
        defaultThemesAdapter.setThemes(themes);
    }

    private void loadUserThemes() {
        myThemesAdapter.clear();
        ArrayList<Theme> themes = themeRepository.getThemesByType("userTheme");
        ArrayList<Theme> result = new ArrayList<Theme>();
        // A null goes in after each tenth theme (indices 9, 19, ...), so 23 themes become 25
        // entries with nulls after the 10th and 20th; the adapter must accept null items.
        for (int i = 0; i < themes.size(); i++) {
            result.add(themes.get(i));
            // empty entry after every tenth theme
            if (i % 10 == 9) {
                result.add(null);
            }
        }
        myThemesAdapter.setThemes(result);
    }

    private void loadOnlineThemes() {
        // load themes saved in database
        ArrayList<Theme> themes = themeRepository.getThemesByType("onlineTHEME");
        myThemesAdapter.clear();
        myThemesAdapter.setThemes(themes);
        ThemeLoadListener loadListener = new ThemeLoadListener() {
            @Override
            public void onThemesLoaded(ArrayList<Theme> themes) {
                // Each fetched theme is inserted as "onlineTHEME", then the list is read back from
                // the database rather than taken from the fetched list, so it shows what is
                // stored.
                for (Theme t : themes) {
                    themeRepository.insertTheme(t, "onlineTHEME");
                }
                ArrayList<Theme> savedThemes = themeRepository.getThemesByType("onlineTHEME");

                myThemesAdapter.clear();
                ArrayList<Theme> result = new ArrayList<>();
                // Same spacing as loadUserThemes: a null after every tenth saved theme.
                for (int i = 0; i < savedThemes.size(); i++) {
                    result.add(savedThemes.get(i));
                    if (i % 10 == 9) {
                        result.add(null);
                    }
                }
                myThemesAdapter.setThemes(result);
            }
        };
        // Each call starts a new task, so every tab tap, resume or favorite change on tab 0
        // fetches again.
        ThemeLoadTask themeLoadTask = new ThemeLoadTask(this, loadListener);
        themeLoadTask.execute();
    }

    private void bindViews() {
        createThemeButton = findViewById(R.id.create_theme_btn);
        myThemesTab = findViewById(R.id.myThemes);
        onlineThemesTab = findViewById(R.id.onlinethemes);
        myThemeIndicator = findViewById(R.id.myTheme_indicator);
        libraryIndicator = findViewById(R.id.library_indicator);
        themeRecycler = findViewById(R.id.theme_recyclerView);
        defaultThemeRecycler = findViewById(R.id.default_theme_recycler);
        backButton = findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The metrics are filled before posting and read inside the runnable.
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // post() defers the sizing until after layout, when getHeight() returns the real tab
        // height instead of 0.
        onlineThemesTab.post(new Runnable() {
            @Override
            public void run() {
                // Recycler height is the screen height minus twice the tab height, for example
                // 1920 - 2 * 120 = 1680 pixels.
                int size = metrics.heightPixels - onlineThemesTab.getHeight() * 2;
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                size
                        );

                themeRecycler.setLayoutParams(layoutParams);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_setting);
        themeRepository = ThemeDatabaseHelper.getInstance(this);
        prefs = this.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        bindViews();

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        themeRecycler.setLayoutManager(layoutManager);
        // Each RecyclerView gets its own GridLayoutManager, since one manager can't be attached to
        // two RecyclerViews.
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 2);
        defaultThemeRecycler.setLayoutManager(layoutManager2);

        defaultThemesAdapter = new DefaultThemesAdapter(this, new ThemeClickListener() {
            @Override
            public void onThemeClicked(Theme theme) {
                Intent intent = new Intent(ThemeSettingActivity.this, ThemePreview.class);
                intent.putExtra("ThemeID", theme.id);
                startActivity(intent);

            }

            @Override
            public void onThemeLongClicked(Theme theme) {
            }
        });

        myThemesAdapter = new MyThemesAdapter(this, new ThemeClickListener() {
            @Override
            public void onThemeClicked(Theme theme) {
                Intent intent = new Intent(ThemeSettingActivity.this, ThemePreview.class);
                intent.putExtra("ThemeID", theme.id);
                startActivity(intent);
            }

            @Override
            public void onThemeLongClicked(Theme theme) {
                // Passes the theme's current favorite value with its id, then reloads the visible
                // tab's list so the change shows.
                ThemeDatabaseHelper.getInstance(ThemeSettingActivity.this).setFavorite(theme.id, theme.favorite);
                if (currentTab == 0) {
                    loadOnlineThemes();
                } else {
                    loadUserThemes();
                }
            }
        });

        defaultThemeRecycler.setAdapter(defaultThemesAdapter);
        themeRecycler.setAdapter(myThemesAdapter);


        myThemesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserThemes();
                // currentTab is set after the load so that onResume and long-press reload this
                // user list.
                currentTab = 1;
                myThemeIndicator.setVisibility(View.VISIBLE);
                libraryIndicator.setVisibility(View.GONE);
            }
        });

        onlineThemesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOnlineThemes();
                currentTab = 0;
                libraryIndicator.setVisibility(View.VISIBLE);
                myThemeIndicator.setVisibility(View.GONE);
            }
        });

        createThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ThemeSettingActivity.this, CustomThemeMaker.class));

            }
        });
        // The default grid loads here and again in every onResume.
        loadDefaultThemes();
        loadOnlineThemes();

        // Opening this screen also stamps the last-update time.
        prefs.edit().putLong(PrefKeys.LAST_UPDATE, System.currentTimeMillis()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the online and default lists
        // each load twice and two fetch tasks start.
        if (currentTab == 0) {
            loadOnlineThemes();
        } else {
            loadUserThemes();
        }
        loadDefaultThemes();
    }

    /**
     * The listener callbacks do nothing; key presses, text, release and swipes are ignored on this
     * screen.
     */
    @Override
    public void onLongPress(Key key) {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onPress(int primaryCode) {

    }
}
