/*
 * Displays a reader: a pager of AppData.PAGE_COUNT pages, each a WebView showing HTML text fetched
 * from DbOpenHelper by page number and wrapped in AppData.WEB_HEADER and WEB_FOOTER. The 0-based
 * AppData.currentItem picks the opening page, follows every swipe and is saved in onPause along
 * with the full-screen flag. Font size is read in onCreate and saved on each change. Menu items
 * arrive from the action bar or a bottom-strip popup, and search queries are stored in preferences
 * and passed to SearchActivity. Ads follow a two-state flag: an interstitial until one opens, then
 * a banner.
 */
package ru.torrevex.trkrf;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Reader extends ActionBarActivity {

    /**
     * Ad unit ids passed to the Google Mobile Ads objects built in loadAdMob.
     */
    private static final String AD_UNIT_ID_BANNER = "ca-app-pub-0000000000000000/0000000000";
    private static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-0000000000000000/1111111111";

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    ActionBar actionBar;

    TextView bottomStripMenu;

    /**
     * Per-page subtitle and bottom-strip texts, reloaded on each page change and indexed by the
     * 0-based page.
     */
    String [] arrayItemTabStrip;
    String [] arrayBottomStrip2;

    SharedPreferences mSettings;
    SharedPreferences.Editor mSettingsEditor;

    /**
     * Created only in the banner branch of loadAdMob, which is why the lifecycle methods check it
     * for null.
     */
    private AdView adView;
    LinearLayout layout;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader);

        mSettings = getSharedPreferences(AppData.SAVE_PREFERENCES, Context.MODE_PRIVATE);

        // An existing key replaces the in-memory size; without the key the current
        // AppData.webFontSize is kept.
        if(mSettings.contains(AppData.WEB_FONT_SIZE)) {

            AppData.webFontSize  = mSettings.getInt(AppData.WEB_FONT_SIZE, 20);
        }

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        bottomStripMenu = (TextView) findViewById(R.id.bottom_strip_menu);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Opens on the last page viewed; the page listener is attached only afterwards, so this
        // page's strips are filled by the direct call below.
        mViewPager.setCurrentItem(AppData.currentItem);

        loadBottomStrip(AppData.currentItem);

        loadPageChangeListener();
        loadPopUpMenu();

        loadAdMob();
    }

    /**
     * With flag 0 an interstitial is requested and shown as soon as it loads; with flag 1 a banner
     * is requested instead. Any other flag value shows no ad.
     */
    private void loadAdMob(){

        if(AppData.intInterstitialAdFlag == 0){

            // Создаём Interstitial Ad
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);

            // Создаём запрос к AdMob и загружаем рекламу
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitial.loadAd(interstitialRequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {

                    // Once an interstitial has opened, every later Reader takes the banner branch.
                    AppData.intInterstitialAdFlag = 1;
                }

                @Override
                public void onAdLoaded() {

                    // Показ Interstitial Ad (полноэкранной рекламы)
                    interstitial.show();
                }
            });
        }
        else if (AppData.intInterstitialAdFlag == 1){

            // Создаём adView с кодом для AdMob
            adView = new AdView(this);
            adView.setAdUnitId(AD_UNIT_ID_BANNER);
            // SMART_BANNER lets the ad size itself to the screen width.
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adViewRequest = new AdRequest.Builder().build();

            // Загружаем рекламу
            adView.loadAd(adViewRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    // The banner is attached at the end of linearReader only after an ad has
                    // loaded, so no empty slot shows before then; a refresh loads it again, once
                    // it is already attached.
                    layout = (LinearLayout) findViewById(R.id.linearReader); //инициализация
                    if (adView.getParent() == null)
                        layout.addView(adView); //Добавление adView в конец view
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        String query;

        // Only search intents are acted on. The query is stored under AppData.SEARCH_QUERY, and
        // the same intent, extras included, is redirected to SearchActivity.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            query = intent.getStringExtra(SearchManager.QUERY);

            // сохраняем запрос в настройки
            mSettingsEditor = mSettings.edit();
            mSettingsEditor.putString(AppData.SEARCH_QUERY, query);
            mSettingsEditor.apply();

            // повторно создаем интент
            intent.setClass(getApplicationContext(), SearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Fills the subtitle and both bottom strips for a 0-based page; position 0 shows "Стр. 1/474"
     * and the first entry of each array, so both arrays need an entry for every page.
     */
    private void loadBottomStrip(int position) {

        arrayItemTabStrip = getResources().getStringArray(R.array.array_item_tab_strip);
        arrayBottomStrip2 = getResources().getStringArray(R.array.array_bottom_strip_2);

        TextView bottomStrip1 = (TextView)findViewById(R.id.bottom_strip_1);
        TextView bottomStrip2 = (TextView)findViewById(R.id.bottom_strip_2);

        int strNumber = position + 1;

        setTitle(R.string.app_name);
        actionBar.setSubtitle( arrayItemTabStrip[position]);
        bottomStrip1.setText("Стр. " + strNumber + "/474");
        bottomStrip2.setText( arrayBottomStrip2[position]);
    }

    public void loadPageChangeListener(){

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int pagerPosition) {

                loadBottomStrip(pagerPosition);
                // Kept 0-based, unlike AppData.currentRazdel; onPause persists it under
                // AppData.CURRENT_ITEM.
                AppData.currentItem = pagerPosition;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // Applied on resume so a flag saved by another screen in the same preferences takes effect
        // here.
        setFullScreen();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // Written on every pause so the page and full-screen state outlive the activity.
        saveCurrentItem(AppData.currentItem);
        saveReaderFlagFullScreen();

        if (adView != null)
            adView.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Уничтожение adView
        if (adView != null)
            adView.destroy();
    }

    /**
     * Applies the stored flag: 1 hides the status bar and action bar, 0 shows them, and other
     * values change nothing.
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

        // Overwrites the in-memory flag only when preferences already hold the key.
        if(mSettings.contains(AppData.READER_FLAG_FULL_SCREEN)) {

            AppData.readerFlagFullScreen = mSettings.getInt(AppData.READER_FLAG_FULL_SCREEN, 0);
        }
    }

    /**
     * Устанавливает режим "полноэкранного" отображения читалки
     */
    private void setReaderFullScreen(){

        // Before Jelly Bean the window flag is used; from Jelly Bean on, the decor view's system
        // UI visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {

            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN; // 0x4 - в studio levels
            decorView.setSystemUiVisibility(uiOptions);
            // Remember that you should never show the action bar if the
            // status bar is hidden, so hide that too if necessary.
        }
        // The action bar is hidden together with the status bar in both branches.
        actionBar.hide();
    }

    /**
     * Устанавливает режим нормального отображения читалки
     */
    private void setReaderNotFullScreen(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {

            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE; // 0x0 - в studio levels
            decorView.setSystemUiVisibility(uiOptions);
        }
        actionBar.show();
    }

    /**
     * The bottom-strip menu is wired on API 11 to 13 always, and from API 14 only without a
     * permanent menu key; otherwise the strip gets no listener.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void loadPopUpMenu(){

        // Меню на нижней панели нужно только при отсутствии аппаратной кнопки меню
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !ViewConfiguration.get(this).hasPermanentMenuKey())){

            bottomStripMenu.setText(R.string.string_menu);

            bottomStripMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Отображение PopUp меню на нижней панели
                    PopupMenu popup = new PopupMenu(Reader.this, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.reader, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            loadOptionsItemSelected(menuItem);
                            // Popup items pass through both handlers; the search item is only
                            // handled by the second, and every other id falls to its default.
                            loadOptionsItemSearchSelected(menuItem);
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    /**
     * Each save builds a fresh editor and applies it asynchronously.
     */
    private void saveCurrentItem (int intPosition) {

        mSettingsEditor = mSettings.edit();
        mSettingsEditor.putInt(AppData.CURRENT_ITEM, intPosition);
        mSettingsEditor.apply();
    }

    private void saveReaderFlagFullScreen(){

        mSettingsEditor = mSettings.edit();
        mSettingsEditor.putInt(AppData.READER_FLAG_FULL_SCREEN, AppData.readerFlagFullScreen);
        mSettingsEditor.apply();
    }

    private void saveFontSize (int intSize) {

        mSettingsEditor = mSettings.edit();
        mSettingsEditor.putInt(AppData.WEB_FONT_SIZE, intSize);
        mSettingsEditor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reader, menu);

        // Links the action-bar SearchView to the searchable configuration registered for this
        // activity's component, so a submitted query is sent as an ACTION_SEARCH intent.
        final MenuItem itemSearch = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName componentName = this.getComponentName();
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
        searchView.setSearchableInfo(searchableInfo);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        loadOptionsItemSelected(item);

        // Only the shared handler runs here; the search item in the action bar works through its
        // SearchView instead.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached only from the popup menu; for the search item it opens the search dialog.
     */
    private void loadOptionsItemSearchSelected(MenuItem item){

        switch(item.getItemId()){

            case R.id.menu_item_search:
                // Обрабатываем нажатие опции меню "Поиск"

                onSearchRequested();

                break;

            default:
                break;
        }
    }

    /**
     * Builds one explicit Intent and fills it only for navigation items; font and full-screen
     * items change state in place, and unknown ids do nothing.
     */
    private void loadOptionsItemSelected(MenuItem item){

        Intent intentReader = new Intent();

        switch(item.getItemId()){

            case R.id.menu_katalog:
                // Обрабатываем нажатие опции меню Каталог

                intentReader.setClass(getApplicationContext(),Katalog.class);
                startActivity(intentReader);

                break;

            case R.id.menu_katalog_r:
                // Обрабатываем нажатие опции меню Указатель показов

                intentReader.setClass(getApplicationContext(),KatalogR.class);
                startActivity(intentReader);

                break;

            case R.id.text_plus:
                // Обрабатываем нажатие опции меню Увеличить размер текста на 2 пикселя

                AppData.webFontSize = AppData.webFontSize + 2;

                saveFontSize(AppData.webFontSize);

                // Setting the adapter again makes the pager build new fragments, which read
                // AppData.webFontSize in onCreateView; the page is then set again so the reader
                // stays where it was.
                mViewPager.setAdapter(mSectionsPagerAdapter);
                mViewPager.setCurrentItem(AppData.currentItem);

                break;

            case R.id.text_minus:
                // Обрабатываем нажатие опции меню Уменьшить размер текста на 2 пикселя

                AppData.webFontSize = AppData.webFontSize - 2;

                saveFontSize(AppData.webFontSize);

                mViewPager.setAdapter(mSectionsPagerAdapter);
                mViewPager.setCurrentItem(AppData.currentItem);

                break;

            case R.id.menu_item_fullscreen:
                // Обрабатываем нажатие опции "Полноэкранный режим"

                if(AppData.readerFlagFullScreen == 0){
                    AppData.readerFlagFullScreen = 1;

                    // Установка "полноэкранного" режима!
                    setReaderFullScreen();
                }
                else if (AppData.readerFlagFullScreen == 1){
                    AppData.readerFlagFullScreen = 0;
                    // Восстанавливает режим до обычного отображения!
                    setReaderNotFullScreen();
                }

                break;

            // Home starts StartActivity instead of finishing the reader.
            case android.R.id.home:
                // "понимает", что нажата кнопка HomeAsUp "Назад"

                intentReader.setClass(getApplicationContext(),StartActivity.class);
                startActivity(intentReader);

                break;

            default:
                break;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        String summary;

        /**
         * The page number is kept in the arguments Bundle so a recreated fragment still knows
         * which text to load.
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

            View rootView = inflater.inflate(R.layout.fragment_reader, container, false);

            // Создание объекта библиотеки
            DbOpenHelper dbOpenHelper = new DbOpenHelper(getActivity());

            // Получение нужного текста из библиотеки
            summary = dbOpenHelper.getDataString(getArguments().getInt(AppData.ARG_PAGE_NUMBER));

            // Создание объекта WebView
            WebView webReader = (WebView) rootView.findViewById(R.id.web_reader);
            // The size is read when the page view is built, so a change only reaches pages built
            // later; hence the font items reset the adapter.
            webReader.getSettings().setDefaultFontSize(AppData.webFontSize);	// Устанавливает размер шрифта (по умолчанию 16)
            webReader.getSettings().setDefaultTextEncodingName("utf-8");

            // The page text is placed between the shared header and footer before loading.
            String bigSummary = AppData.WEB_HEADER + summary + AppData.WEB_FOOTER;

            // Выведение текста в webView
            webReader.loadDataWithBaseURL(null, bigSummary, "text/html", "utf-8", null);

            return rootView;
        }
    }

    // A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to one of the primary
    // sections of the app.
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {

            // Positions 0 to PAGE_COUNT - 1 are handed to the fragments as page numbers.
            return AppData.PAGE_COUNT;
        }
    }
}
