/*
 * Drives the app through its screens under Robolectric, one test per user job, with the open,
 * next, tap, swipe and read helpers it inherits. Each test starts from newRun's reset of AppData's
 * static fields, so any state a later step sees was either set by the test or kept by the app
 * outside those fields. The pause, text-size and full-screen tests check that second case by
 * calling newRun again partway through. Screens are chained as the app chains them: an action on
 * one activity queues an intent, and next opens the expected activity with that intent.
 */
package ru.torrevex.trkrf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test a job of shared/JOBS.md, each through the app's own screens.
 */
public class JobsTest extends Screens {

    /**
     * App name that prefixes the bottom strip of the catalogue screens, as in "Книга -
     * Содержание".
     */
    private static final String APP = "Книга";

    /** Waits, as a user would, until the start screen's thread has created the database. */
    static void awaitDatabase(StartActivity start) throws InterruptedException {
        // Polls every 20 ms for up to two minutes. The loop ends only once the field is set and
        // that database is no longer open; if the deadline passes first, the assertion fails the
        // test.
        long deadline = System.currentTimeMillis() + 120_000;
        while (start.database == null || start.database.isOpen()) {
            assertTrue("the database was not created", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The reader shows page {@code page}: its number in the strip and its own text. */
    static void assertShowsPage(Reader reader, int page) {
        // The strip counts pages from 1 out of 474, so page 41 must read "Стр. 42/474". The page's
        // text must hold its index entry followed by a period.
        assertEquals("Стр. " + (page + 1) + "/474", text(reader, R.id.bottom_strip_1));
        assertTrue(webText(reader, page).contains(array(R.array.array_katalog_r)[page] + "."));
    }

    @Test
    public void startShowsBothButtonsAndCreatesTheDatabase() throws Exception {
        StartActivity start = open(StartActivity.class);
        assertEquals("Содержание", text(start, R.id.btn_katalog));
        assertEquals("Читать", text(start, R.id.btn_reader));
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_reader).getVisibility());

        // The file and its rows exist only after the start screen's thread has finished, so the
        // test waits first.
        awaitDatabase(start);
        assertTrue(start.getDatabasePath(AppData.DB_NAME).exists());
        // One row per page, the same 474 as the index entries.
        assertEquals(474, DatabaseUtils.queryNumEntries(
                new DbOpenHelper(start).getReadableDatabase(), AppData.TABLE_NAME));
    }

    @Test
    public void contentsOpenTheFirstPageOrASection() throws Exception {
        StartActivity start = open(StartActivity.class);
        awaitDatabase(start);
        // The click only queues an intent; next asserts that it targets Katalog and opens that
        // screen with it.
        start.findViewById(R.id.btn_katalog).performClick();
        Katalog katalog = next(start, Katalog.class);
        assertEquals("Содержание", subtitle(katalog));
        assertEquals(APP + " - Содержание", text(katalog, R.id.bottom_strip_katalog));
        ListView rows = list(katalog, 0);
        // The contents list holds 15 rows, and row 3 shows the fourth entry of the contents array.
        assertEquals(15, rows.getAdapter().getCount());
        assertEquals(array(R.array.array_katalog)[3], rows.getAdapter().getItem(3));

        // Row 0 opens the reader directly on the first page instead of a section screen.
        tap(rows, 0);
        Reader reader = next(katalog, Reader.class);
        assertEquals("Вступление", subtitle(reader));
        assertTrue(webText(reader, 0).contains("Вступление."));

        // katalog is still the sender, so next reads the intent queued by this second tap.
        tap(rows, 3);
        Razdel razdel = next(katalog, Razdel.class);
        assertEquals("Раздел III", subtitle(razdel));
        // Contents row 3 puts the section pager on page 2, one less than the row, because row 0 is
        // the introduction.
        assertEquals(2, ((ViewPager) razdel.findViewById(R.id.katalog_pager)).getCurrentItem());
    }

    @Test
    public void sectionsPageAndOpenAChapterOrAnAppendixPage() {
        // Set before opening, as a contents tap would set it; the swipe below then moves the pager
        // to page 3.
        AppData.currentRazdel = 2;
        Razdel razdel = open(Razdel.class);
        swipe(razdel, R.id.katalog_pager, 3);
        assertEquals("Раздел IV", subtitle(razdel));
        assertEquals(APP + " - Раздел IV", text(razdel, R.id.bottom_strip_katalog));

        // Row 1 on section IV's page opens chapter 17.
        tap(list(razdel, 3), 1);
        Glava glava = next(razdel, Glava.class);
        assertEquals("Глава 17", subtitle(glava));

        // Page 13 holds the appendix: its five rows open reader pages directly, not chapters.
        swipe(razdel, R.id.katalog_pager, 13);
        assertEquals(5, list(razdel, 13).getAdapter().getCount());
        tap(list(razdel, 13), 2);
        // Row 2 there opens page 471, whose index entry is checked on the next line.
        assertShowsPage(next(razdel, Reader.class), 471);
        assertEquals("Приложение 3", array(R.array.array_katalog_r)[471]);
    }

    @Test
    public void chaptersPageAndOpenTheirPages() {
        // With currentGlava at 50, the pager opens on the page titled "Глава 49.1", so reaching
        // chapter 50 takes a swipe to pager page 50.
        AppData.currentGlava = 50;
        Glava glava = open(Glava.class);
        assertEquals("Глава 49.1", subtitle(glava));
        swipe(glava, R.id.katalog_pager, 50);
        assertEquals("Глава 50", subtitle(glava));
        assertEquals(APP + " - Глава 50", text(glava, R.id.bottom_strip_katalog));

        ListView rows = list(glava, 50);
        assertEquals("Глава 50, ч. 3", rows.getAdapter().getItem(2));
        tap(rows, 2);
        Reader reader = next(glava, Reader.class);
        // The tap leaves the opened page's index in AppData.currentItem, and the reader shows that
        // page with the chapter name in its second strip.
        assertEquals("Глава 50, ч. 3", array(R.array.array_katalog_r)[AppData.currentItem]);
        assertShowsPage(reader, AppData.currentItem);
        assertEquals("Глава 50", text(reader, R.id.bottom_strip_2));
    }

    @Test
    public void indexOpensItsPage() {
        KatalogR index = open(KatalogR.class);
        ListView rows = list(index, 0);
        // The index has one row per page, so row 300 opens page 300.
        assertEquals(474, rows.getAdapter().getCount());
        tap(rows, 300);
        assertShowsPage(next(index, Reader.class), 300);
    }

    @Test
    public void readerShowsThePageFromTheDatabaseAndFollowsASwipe() {
        // The reader opens on the page that AppData.currentItem names.
        AppData.currentItem = 100;
        Reader reader = open(Reader.class);
        // The page's text is read straight from the database, so the check shows that the reader
        // loads that text into its web view.
        String page = new DbOpenHelper(reader).getDataString(100);
        assertTrue(webText(reader, 100).contains(page));
        assertEquals(array(R.array.array_item_tab_strip)[100], subtitle(reader));
        assertEquals("Стр. 101/474", text(reader, R.id.bottom_strip_1));
        assertEquals(array(R.array.array_bottom_strip_2)[100], text(reader, R.id.bottom_strip_2));

        // A swipe alone must update AppData.currentItem and both strips, without reopening the
        // screen.
        swipe(reader, R.id.pager, 120);
        assertEquals(120, AppData.currentItem);
        assertShowsPage(reader, 120);
        assertEquals(array(R.array.array_bottom_strip_2)[120], text(reader, R.id.bottom_strip_2));
    }

    @Test
    public void theStartScreenReopensThePageReadBeforeAPause() throws Exception {
        AppData.currentItem = 40;
        // The controller is kept so that the reader can be taken through pause, stop and destroy,
        // as when a user leaves it.
        ActivityController<Reader> reading = open(Reader.class, null);
        swipe(reading.get(), R.id.pager, 41);
        reading.pause().stop().destroy();

        // newRun resets AppData.currentItem to 0, so page 41 can only come from what the app kept
        // across the pause.
        newRun();
        StartActivity start = open(StartActivity.class);
        awaitDatabase(start);
        start.findViewById(R.id.btn_reader).performClick();
        assertShowsPage(next(start, Reader.class), 41);
    }

    @Test
    public void textSizeStepsByTwoAndIsKept() {
        AppData.currentItem = 7;
        Reader reader = open(Reader.class);
        // 20 is the size that newRun puts into AppData.webFontSize.
        assertEquals(20, fontSize(reader, 7));
        shadowOf(reader).clickMenuItem(R.id.text_plus);
        // idle runs whatever the menu click queued on the main looper before the size is read.
        idle();
        assertEquals(22, fontSize(reader, 7));
        // Changing the size must not move the pager off page 7.
        assertEquals(7, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
        shadowOf(reader).clickMenuItem(R.id.text_minus);
        shadowOf(reader).clickMenuItem(R.id.text_minus);
        idle();
        // 22 less two steps of 2 gives 18.
        assertEquals(18, fontSize(reader, 7));

        // newRun sets webFontSize back to 20, yet a fresh reader still shows 18, even on page 0.
        // So the size is kept outside the static field.
        newRun();
        assertEquals(18, fontSize(open(Reader.class), 0));
    }

    @Test
    public void fullScreenIsToggledAndKeptAcrossScreens() {
        ActivityController<Katalog> contents = open(Katalog.class, null);
        Katalog katalog = contents.get();
        // The item sets the flag to 1, hides the action bar and sets the fullscreen system UI
        // flag.
        shadowOf(katalog).clickMenuItem(R.id.menu_item_fullscreen);
        assertEquals(1, AppData.readerFlagFullScreen);
        assertFalse(katalog.getSupportActionBar().isShowing());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, katalog.getWindow().getDecorView().getSystemUiVisibility());
        // This menu item queues the index screen's intent, which is reused below after the reset.
        shadowOf(katalog).clickMenuItem(R.id.menu_katalog);
        contents.pause();

        newRun();
        // started takes the intent that Katalog queued before the reset.
        ActivityController<KatalogR> indexScreen = open(KatalogR.class, started(katalog, KatalogR.class));
        KatalogR index = indexScreen.get();
        // readerFlagFullScreen is 0 again after newRun, yet the index opens with its bar hidden,
        // so full screen is kept beyond the static field.
        assertFalse(index.getSupportActionBar().isShowing());
        // A second tap turns full screen off again and sets the flag back to 0.
        shadowOf(index).clickMenuItem(R.id.menu_item_fullscreen);
        assertTrue(index.getSupportActionBar().isShowing());
        assertEquals(0, AppData.readerFlagFullScreen);
        indexScreen.pause();

        // Without a menu key, the bottom strip's popup holds the same item.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        SearchActivity results = open(SearchActivity.class);
        assertEquals("Меню", text(results, R.id.bottom_strip_menu_katalog));
        // Popup row 0 is the full-screen item; with full screen off at this point, the tap hides
        // the bar again.
        popup(results, R.id.bottom_strip_menu_katalog, 0);
        assertFalse(results.getSupportActionBar().isShowing());
    }

    @Test
    public void searchListsTheMatchingPagesAndOpensOne() {
        ActivityController<Reader> reading = open(Reader.class, null);
        // A search intent delivered to the running reader makes it start SearchActivity, which
        // next opens with the query.
        reading.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Глава 2,"));
        SearchActivity results = next(reading.get(), SearchActivity.class);
        assertEquals("Результаты поиска", subtitle(results));
        ListView rows = list(results, 0);
        // Eight pages match, and row 3, the fourth of them, opens page 12.
        assertEquals(8, rows.getAdapter().getCount());
        assertEquals("Глава 2, ч. 4", rows.getAdapter().getItem(3));
        tap(rows, 3);
        assertEquals(12, AppData.currentItem);
        assertShowsPage(next(results, Reader.class), 12);

        reading.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "нет такого"));
        SearchActivity none = next(reading.get(), SearchActivity.class);
        assertEquals("Ничего не найдено", text(none, R.id.search_view_not_result));
        // With no match, the list gets no adapter at all, and the text view shows the message
        // instead.
        assertNull(list(none, 0).getAdapter());

        // Without a menu key, the bottom strip's popup starts the search.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        // Opened after the menu-key change so that its bottom strip offers the popup.
        Reader withPopup = open(Reader.class);
        popup(withPopup, R.id.bottom_strip_menu, 0);
        // The platform search manager holds a dialog once a search has been started, so a non-null
        // field shows the popup item began one.
        assertNotNull(ReflectionHelpers.getField(
                withPopup.getSystemService(Context.SEARCH_SERVICE), "mSearchDialog"));
    }

    @Test
    public void homeAndMenusSwitchScreens() {
        Katalog katalog = open(Katalog.class);
        shadowOf(katalog).clickMenuItem(android.R.id.home);
        // started consumes the queued intent, so each check sees only the intent that the click
        // just before it queued.
        started(katalog, StartActivity.class);
        shadowOf(katalog).clickMenuItem(R.id.menu_katalog);
        KatalogR index = next(katalog, KatalogR.class);
        shadowOf(index).clickMenuItem(R.id.menu_katalog_s);
        started(index, Katalog.class);

        // The reader's menu offers both catalogues and home, each checked in turn on the same
        // screen.
        Reader reader = open(Reader.class);
        shadowOf(reader).clickMenuItem(R.id.menu_katalog);
        started(reader, Katalog.class);
        shadowOf(reader).clickMenuItem(R.id.menu_katalog_r);
        started(reader, KatalogR.class);
        shadowOf(reader).clickMenuItem(android.R.id.home);
        started(reader, StartActivity.class);
    }

    @Test
    public void firstReaderShowsAnInterstitialAndLaterOnesABanner() {
        // newRun sets intInterstitialAdFlag to 0. The first reader raises it to 1 and puts no
        // banner at the end of its layout.
        Reader first = open(Reader.class);
        assertEquals(1, AppData.intInterstitialAdFlag);
        ViewGroup layout = (ViewGroup) first.findViewById(R.id.linearReader);
        assertFalse(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);

        // The flag is not reset between the two opens, so the second reader adds a banner as the
        // layout's last child.
        layout = (ViewGroup) open(Reader.class).findViewById(R.id.linearReader);
        int children = layout.getChildCount();
        View banner = layout.getChildAt(children - 1);
        assertTrue(banner instanceof AdView);
        ((AdView) banner).loadAd(new AdRequest.Builder().build()); // the banner refreshes: loaded again
        // loadAd posts onAdLoaded to the main looper, and idle delivers it. Afterwards the layout
        // must still have the same number of children, with the same banner in it.
        idle();
        assertEquals(children, layout.getChildCount());
        assertSame(layout, banner.getParent());
    }
}
