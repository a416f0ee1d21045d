/*
 * Shows the sections of a catalogue as swipeable pages, each a list of entries read from a
 * string-array resource, and opens a chapter screen or the reader when an entry is tapped. The
 * 1-based AppData.currentRazdel ties the pager to the rest of the app: onCreate opens the pager at
 * currentRazdel - 1, and every page change writes back position + 1. The full-screen choice lives
 * in AppData.readerFlagFullScreen. It is loaded from preferences in onResume and written back in
 * onPause. The options menu and the bottom-strip popup menu share one handler,
 * loadOptionsItemSelected.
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

public class Razdel extends ActionBarActivity {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    ActionBar actionBar;

    TextView bottomStripKatalog;
    TextView bottomStripMenuKatalog;

    /**
     * Subtitles, one per page, indexed by the 0-based pager position; the length of the same
     * resource array also sets the page count in SectionsPagerAdapter.
     */
    String [] arrayTitleActivityRazdel;

    /**
     * Same preferences file and AppData keys as the reader screen, so the full-screen flag saved
     * there is read here too; mSettingsEditor is created anew for each save.
     */
    SharedPreferences mSettings;
    SharedPreferences.Editor mSettingsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katalog_pager_container);

        arrayTitleActivityRazdel = getResources().getStringArray(R.array.array_title_activity_razdel);

        mSettings = getSharedPreferences(AppData.SAVE_PREFERENCES, Context.MODE_PRIVATE);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        bottomStripKatalog = (TextView) findViewById(R.id.bottom_strip_katalog);
        bottomStripMenuKatalog = (TextView) findViewById(R.id.bottom_strip_menu_katalog);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.katalog_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // AppData.currentRazdel is 1-based while pager positions start at 0, so section 3 opens
        // page 2; the page listener is not attached yet, hence the direct loadBottomStrip call for
        // this first page.
        mViewPager.setCurrentItem(AppData.currentRazdel - 1);

        loadBottomStrip(AppData.currentRazdel - 1);

        loadPageChangeListener();
        loadPopUpMenu();
    }

    /**
     * Fills the action bar subtitle and the bottom strip for a 0-based page, e.g. position 0 gives
     * the app name, " - " and the first title; position must be below the title array's length.
     */
    private void loadBottomStrip(int position) {

        setTitle(R.string.app_name);
        actionBar.setSubtitle( arrayTitleActivityRazdel[position] );

        bottomStripKatalog.setText( getResources().getString(R.string.app_name) + " - " + arrayTitleActivityRazdel[position]);
    }

    public void loadPageChangeListener(){

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int pagerPosition) {

                loadBottomStrip(pagerPosition);
                // Stored back as 1-based so a later onCreate and the list click handler see the
                // section now on screen.
                AppData.currentRazdel = pagerPosition + 1;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reapplied on every resume because the reader screen writes the same preference key, so a
        // change made there shows here when returning.
        setFullScreen();
    }

    /**
     * Applies the stored flag: 1 hides the status bar and action bar, 0 shows them, and any other
     * value leaves the window untouched.
     */
    private void setFullScreen(){

        loadReaderFlagFullScreen();

        if (AppData.readerFlagFullScreen == 1){

            // Установка "полноэкранного" режима!
            setReaderFullScreen();
        }
        else if (AppData.readerFlagFullScreen == 0){

            setReaderNotFullScreen();
        }
    }

    private void loadReaderFlagFullScreen() {

        // Only an existing key overwrites the in-memory flag, so before the first save the current
        // AppData value is kept.
        if(mSettings.contains(AppData.READER_FLAG_FULL_SCREEN)) {

            AppData.readerFlagFullScreen = mSettings.getInt(AppData.READER_FLAG_FULL_SCREEN, 0);
        }
    }

    private void setReaderFullScreen(){

        // Before Jelly Bean the window flag hides the status bar; from Jelly Bean on, the decor
        // view's system UI visibility does it. The action bar is hidden in both branches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {

            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            // Remember that you should never show the action bar if the
            // status bar is hidden, so hide that too if necessary.
        }
        actionBar.hide();
    }

    private void setReaderNotFullScreen(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {

            View decorView = getWindow().getDecorView();
            // SYSTEM_UI_FLAG_VISIBLE clears the fullscreen bit set by setReaderFullScreen.
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        actionBar.show();
    }

    /**
     * The bottom-strip menu is wired on API 11 to 13 always, and from API 14 only when the device
     * reports no permanent menu key; on API 10 and below the strip keeps its layout text and gets
     * no click listener.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void loadPopUpMenu(){

        // Меню на нижней панели нужно только при отсутствии аппаратной кнопки меню
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !ViewConfiguration.get(this).hasPermanentMenuKey())) {
            bottomStripMenuKatalog.setText(R.string.string_menu);

            bottomStripMenuKatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Отображение PopUp меню на нижней панели
                    PopupMenu popup = new PopupMenu(Razdel.this, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.katalog, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Reuses the options-menu handler so popup items and action-bar items
                            // behave the same.
                            loadOptionsItemSelected(menuItem);
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // Saved on every pause so a toggle made through either menu survives a restart.
        saveReaderFlagFullScreen();

    }

    private void saveReaderFlagFullScreen(){

        mSettingsEditor = mSettings.edit();
        mSettingsEditor.putInt(AppData.READER_FLAG_FULL_SCREEN, AppData.readerFlagFullScreen);
        mSettingsEditor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.katalog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        loadOptionsItemSelected(item);

        // Any navigation has already been started by the handler; the superclass result is
        // returned unchanged.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one explicit Intent and fills it only for the matched item; home starts StartActivity
     * instead of finishing this screen, and unknown ids do nothing.
     */
    private void loadOptionsItemSelected(MenuItem item){

        Intent intentRazdel = new Intent();

        switch(item.getItemId()){

            case R.id.menu_katalog:
                // Обрабатываем нажатие опции меню Каталог

                intentRazdel.setClass(getApplicationContext(),KatalogR.class);
                startActivity(intentRazdel);

                break;

            case android.R.id.home:
                // Обрабатываем нажатие действия HomeAsUp "Назад"

                intentRazdel.setClass(getApplicationContext(),StartActivity.class);
                startActivity(intentRazdel);

                break;

            case R.id.menu_item_fullscreen:
                // Обрабатываем нажатие опции меню "Полноэкранный режим"

                if(AppData.readerFlagFullScreen == 0){
                    AppData.readerFlagFullScreen = 1;
                    // Установка "полноэкранного" режима!
                    setReaderFullScreen();
                }
                else if (AppData.readerFlagFullScreen == 1){
                    AppData.readerFlagFullScreen = 0;
                    setReaderNotFullScreen();
                }

                break;

            default:
                break;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        String[] arrayRazdel;
        int[] arrayItemRazdel;

        /**
         * One resource id per section, indexed by the 0-based page number from the arguments, so
         * the pager must not report more than these 14 pages.
         */
        private CurrentArray[] mIdCurrentArrayBank = {

                new CurrentArray(R.array.razdel_I),
                new CurrentArray(R.array.razdel_II),
                new CurrentArray(R.array.razdel_III),
                new CurrentArray(R.array.razdel_IV),
                new CurrentArray(R.array.razdel_V),
                new CurrentArray(R.array.razdel_VI),
                new CurrentArray(R.array.razdel_VII),
                new CurrentArray(R.array.razdel_VIII),
                new CurrentArray(R.array.razdel_IX),
                new CurrentArray(R.array.razdel_X),
                new CurrentArray(R.array.razdel_XI),
                new CurrentArray(R.array.razdel_XII),
                new CurrentArray(R.array.razdel_XIII),
                new CurrentArray(R.array.razdel_XIV)
        };

        /**
         * The page number travels in the arguments Bundle so a fragment recreated by the framework
         * still knows its page.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {

            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(AppData.ARG_PAGE_NUMBER, sectionNumber);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_katalog, container, false);

            // Picks this page's list: page 0 reads razdel_I, page 13 reads razdel_XIV.
            arrayRazdel = getResources().getStringArray
                    (mIdCurrentArrayBank[getArguments().getInt(AppData.ARG_PAGE_NUMBER)].getIdRCurrentArray());

            ListView listViewKatalog =(ListView) rootView.findViewById(R.id.list_view_katalog);
            ArrayAdapter<String> adapterKatalog = new ArrayAdapter<>(getActivity(),R.layout.list_item, arrayRazdel);
            listViewKatalog.setAdapter(adapterKatalog);

            listViewKatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intentRazdel = new Intent();

                    // Uses the global 1-based section set by onPageSelected. In section 14 (page
                    // 13) a tap goes straight to the reader at id + 469, so the first row gives
                    // item 469 and the third gives 471.
                    if (AppData.currentRazdel == 14) { // Указатель показов "Каталог", там нет Глав, тогда переходим на Читалку!

                        AppData.currentItem = (int) id + 469; // вычисляем глобальную позицию в Читалке

                        intentRazdel.setClass(getActivity().getApplicationContext(),Reader.class);

                        startActivity(intentRazdel);
                    }
                    else {
                        // Each section has an offset in array_item_razdel; the tapped row id plus
                        // that offset gives the chapter number, e.g. offset 10 and the fourth row
                        // (id 3) give 13.
                        arrayItemRazdel = getResources().getIntArray(R.array.array_item_razdel);

                        AppData.currentGlava = (int) id + arrayItemRazdel[getArguments().getInt(AppData.ARG_PAGE_NUMBER)]; // Указатель показ глобальный!

                        intentRazdel.setClass(getActivity().getApplicationContext(), Glava.class);
                        startActivity(intentRazdel);
                    }
                }
            });
            return rootView;
        }
    }

    // A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to one of the primary
    // sections of the app.
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A new fragment is built per call; FragmentStatePagerAdapter keeps only saved state for
         * pages off screen.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {

            // The count follows the title array and is re-read on each call; it has to stay within
            // the 14 entries of mIdCurrentArrayBank.
            return getResources().getStringArray(R.array.array_title_activity_razdel).length;
        }
    }
}
