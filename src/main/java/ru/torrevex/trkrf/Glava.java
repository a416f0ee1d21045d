/*
 * Shows a swipeable catalogue of chapters. Each pager page lists the titles from one chapter's
 * string array, and tapping a title stores a global item index in AppData.currentItem and then
 * opens Reader. The selected page is kept in AppData.currentGlava as a one-based number. onCreate
 * reads it to position the pager, and it is rewritten on every page change. The full-screen flag
 * lives in AppData.readerFlagFullScreen: it is loaded from SharedPreferences on resume, toggled
 * from the menu and saved on pause.
 */
package ru.torrevex.trkrf;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class Glava extends ActionBarActivity {

    /**
     * Set in onCreate and used later for the subtitle and for hiding or showing the bar in full
     * screen, so it must be non-null before onResume runs.
     */
    ActionBar actionBar;

    TextView bottomStripKatalog;

    TextView bottomStripMenuKatalog;

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;

    /**
     * Holds one title per pager page, and the index equals the pager position.
     */
    String[] arrayTitleActivityGlava;

    /**
     * Opened in onCreate, before onResume and onPause read or write the full-screen flag through
     * it.
     */
    SharedPreferences mSettings;

    SharedPreferences.Editor mSettingsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katalog_pager_container);

        arrayTitleActivityGlava = getResources().getStringArray(R.array.array_title_activity_glava);

        mSettings = getSharedPreferences(AppData.SAVE_PREFERENCES, Context.MODE_PRIVATE);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        bottomStripKatalog = (TextView) findViewById(R.id.bottom_strip_katalog);

        bottomStripMenuKatalog = (TextView) findViewById(R.id.bottom_strip_menu_katalog);

        mSectionsPagerAdapter = new SectionsPagerAdapter (getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.katalog_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // AppData.currentGlava is one-based while pager positions start at 0, so chapter 1 maps to
        // page 0.
        mViewPager.setCurrentItem(AppData.currentGlava - 1);

        // The strip is filled explicitly here because the page listener is attached only
        // afterwards and so does not fire for this first positioning.
        loadBottomStrip(AppData.currentGlava - 1);

        loadPageChangeListener();

        loadPopUpMenu();
    }

    /**
     * Creates one PlaceholderFragment per position. FragmentStatePagerAdapter may destroy pages
     * that are off screen and rebuild them later through getItem.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The page count is the number of titles. It must not exceed the 65 entries in
            // mIdCurrentArrayBank, or onCreateView would index past the end of that array.
            return getResources().getStringArray(R.array.array_title_activity_glava).length;
        }
    }

    /**
     * Static, so that the system can rebuild it without the outer activity. The page number
     * reaches it only through its arguments.
     */
    public static class PlaceholderFragment extends Fragment {

        String [] arrayGlava;

        int[] arrayItemGlava;

        /**
         * Indexed by pager position: entry n names the string array listed on page n. Its order
         * must match both the title array and array_item_glava.
         */
        private CurrentArray[] mIdCurrentArrayBank = {
                new CurrentArray(R.array.glava_1),
                new CurrentArray(R.array.glava_2),
                new CurrentArray(R.array.glava_3),
                new CurrentArray(R.array.glava_4),
                new CurrentArray(R.array.glava_5),
                new CurrentArray(R.array.glava_6),
                new CurrentArray(R.array.glava_7),
                new CurrentArray(R.array.glava_8),
                new CurrentArray(R.array.glava_9),
                new CurrentArray(R.array.glava_10),
                new CurrentArray(R.array.glava_11),
                new CurrentArray(R.array.glava_12),
                new CurrentArray(R.array.glava_13),
                new CurrentArray(R.array.glava_14),
                new CurrentArray(R.array.glava_15),
                new CurrentArray(R.array.glava_16),
                new CurrentArray(R.array.glava_17),
                new CurrentArray(R.array.glava_18),
                new CurrentArray(R.array.glava_19),
                new CurrentArray(R.array.glava_20),
                new CurrentArray(R.array.glava_21),
                new CurrentArray(R.array.glava_22),
                new CurrentArray(R.array.glava_23),
                new CurrentArray(R.array.glava_24),
                new CurrentArray(R.array.glava_25),
                new CurrentArray(R.array.glava_26),
                new CurrentArray(R.array.glava_27),
                new CurrentArray(R.array.glava_28),
                new CurrentArray(R.array.glava_29),
                new CurrentArray(R.array.glava_30),
                new CurrentArray(R.array.glava_31),
                new CurrentArray(R.array.glava_32),
                new CurrentArray(R.array.glava_33),
                new CurrentArray(R.array.glava_34),
                new CurrentArray(R.array.glava_35),
                new CurrentArray(R.array.glava_36),
                new CurrentArray(R.array.glava_37),
                new CurrentArray(R.array.glava_38),
                new CurrentArray(R.array.glava_39),
                new CurrentArray(R.array.glava_40),
                new CurrentArray(R.array.glava_41),
                new CurrentArray(R.array.glava_42),
                new CurrentArray(R.array.glava_43),
                new CurrentArray(R.array.glava_44),
                new CurrentArray(R.array.glava_45),
                new CurrentArray(R.array.glava_46),
                new CurrentArray(R.array.glava_47),
                new CurrentArray(R.array.glava_48),
                new CurrentArray(R.array.glava_49),
                new CurrentArray(R.array.glava_49_1),
                new CurrentArray(R.array.glava_50),
                new CurrentArray(R.array.glava_51),
                new CurrentArray(R.array.glava_51_1),
                new CurrentArray(R.array.glava_52),
                new CurrentArray(R.array.glava_53),
                new CurrentArray(R.array.glava_54),
                new CurrentArray(R.array.glava_54_1),
                new CurrentArray(R.array.glava_55),
                new CurrentArray(R.array.glava_56),
                new CurrentArray(R.array.glava_57),
                new CurrentArray(R.array.glava_58),
                new CurrentArray(R.array.glava_59),
                new CurrentArray(R.array.glava_60),
                new CurrentArray(R.array.glava_61),
                new CurrentArray(R.array.glava_62)
        };

        /**
         * The position is stored in the arguments bundle rather than a field, so it survives when
         * the fragment is recreated.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(AppData.ARG_PAGE_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_katalog, container, false);

            // Loads the item list for this page by looking up the resource id stored in the bank
            // at the page's position.
            arrayGlava = getResources().getStringArray(mIdCurrentArrayBank[getArguments().getInt(AppData.ARG_PAGE_NUMBER)].getIdRCurrentArray());

            ListView listViewKatalog = (ListView) rootView.findViewById(R.id.list_view_katalog);
            // ArrayAdapter reports each row's position as its id, so id in the click handler is
            // the row index within this chapter.
            ArrayAdapter<String> adapterKatalog = new ArrayAdapter<>(getActivity(), R.layout.list_item, arrayGlava);
            listViewKatalog.setAdapter(adapterKatalog);
            listViewKatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intentGlava = new Intent();

                    arrayItemGlava = getResources().getIntArray(R.array.array_item_glava);
                    // array_item_glava holds one offset per page, and the global item index is
                    // that offset plus the row index. For example, with an offset of 30 for the
                    // page and the third row tapped (id 2), currentItem becomes 32.
                    AppData.currentItem = ((int) id) + arrayItemGlava[getArguments().getInt(AppData.ARG_PAGE_NUMBER)];

                    // No extra is attached to the intent; the chosen item is passed only through
                    // the static AppData.currentItem.
                    intentGlava.setClass(getActivity().getApplicationContext(), Reader.class);
                    startActivity(intentGlava);
                }
            });
            return rootView;
        }
    }

    /**
     * position must be a valid index into arrayTitleActivityGlava. The same title fills both the
     * action bar subtitle and the bottom strip.
     */
    private void loadBottomStrip (int position){
        setTitle(R.string.app_name);
        actionBar.setSubtitle(arrayTitleActivityGlava[position]);
        bottomStripKatalog.setText(getResources().getString(R.string.app_name) + " - " + arrayTitleActivityGlava[position]);
    }

    public void loadPageChangeListener (){
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                loadBottomStrip(i);
                AppData.currentGlava = i + 1;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The flag is re-read on every resume, so a value saved by another screen takes effect on
        // return.
        setFullScreen();
    }

    private void setFullScreen(){
        loadReaderFlagFullScreen();
        // Only 0 and 1 are acted on; any other value leaves the window as it is.
        if (AppData.readerFlagFullScreen == 1){
            setReaderFullScreen();
        } else if (AppData.readerFlagFullScreen == 0){
            setReaderNotFullScreen();
        }
    }

    private void loadReaderFlagFullScreen(){
        // When the key is absent, the in-memory value is kept, which starts at 0.
        if (mSettings.contains(AppData.READER_FLAG_FULL_SCREEN)) {
            AppData.readerFlagFullScreen = mSettings.getInt(AppData.READER_FLAG_FULL_SCREEN, 0);
        }
    }

    private void setReaderFullScreen(){
        // Before Jelly Bean the window flag is used; from Jelly Bean on, the decor view's system
        // UI visibility flag is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // The action bar is hidden too, so in full screen the menu stays reachable only through
        // the bottom-strip popup where that popup is set up.
        actionBar.hide();
    }

    private void setReaderNotFullScreen(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        actionBar.show();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void loadPopUpMenu(){
        // The popup is set up only above Gingerbread MR1. Below Ice Cream Sandwich it is always
        // added; from Ice Cream Sandwich on, only when the device has no permanent menu key.
        // Otherwise the strip gets no text and no click listener.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || (!ViewConfiguration.get(this).hasPermanentMenuKey())){
                bottomStripMenuKatalog.setText(R.string.string_menu);
                bottomStripMenuKatalog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(Glava.this, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.katalog, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Popup choices go through the same handler as the action bar
                                // menu, so both paths behave alike.
                                loadOptionsItemSelected(item);
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Saving on every pause keeps the stored flag current for the next onResume, here or in
        // another screen that reads the same key.
        saveReaderFlagFullScreen();
    }

    private void saveReaderFlagFullScreen(){
        mSettingsEditor = mSettings.edit();
        mSettingsEditor.putInt(AppData.READER_FLAG_FULL_SCREEN, AppData.readerFlagFullScreen);

        // apply writes to disk asynchronously, so onPause does not block on storage.
        mSettingsEditor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.katalog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        loadOptionsItemSelected(item);

        // The item is handled first, and then the superclass result is returned, so this handler
        // does not consume the event itself.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the action bar and the popup. A new Intent is built on each call, but it is used
     * only by the two navigation cases.
     */
    private void loadOptionsItemSelected(MenuItem item){
        Intent intentGlava = new Intent();

        switch (item.getItemId()) {
            case R.id.menu_item_fullscreen:
                // Toggles between 0 and 1 and applies the change at once; onPause then persists
                // the new value.
                if (AppData.readerFlagFullScreen == 0){
                    AppData.readerFlagFullScreen = 1;
                    setReaderFullScreen();
                } else if (AppData.readerFlagFullScreen == 1){
                    AppData.readerFlagFullScreen = 0;
                    setReaderNotFullScreen();
                }
                break;
            // Opens KatalogR with an explicit intent that carries no extras.
            case R.id.menu_katalog:
                intentGlava.setClass(getApplicationContext(), KatalogR.class);
                startActivity(intentGlava);
                break;
            // The up button starts StartActivity with a plain intent rather than finishing this
            // activity.
            case android.R.id.home:
                intentGlava.setClass(getApplicationContext(), StartActivity.class);
                startActivity(intentGlava);

                break;
        }
    }
}
