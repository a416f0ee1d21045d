/*
 * Checks the rules that the job tests rely on: the database keeps page order and finds every match
 * in either case, and the full-screen item flips only 0 and 1. It also walks every catalogue row,
 * recording which chapter or page each tap opens. Together, the sections, chapters and the
 * contents' first row must reach each chapter and each page exactly once.
 */
package ru.torrevex.trkrf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.Arrays;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the jobs rest on: the database's order and search, the full-screen toggle and
 * the layout of the content data.
 */
public class RulesTest extends Screens {

    @Test
    public void databaseKeepsPageOrderAndSearchesEveryMatchIgnoringCase() {
        DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication());
        String[] entries = array(R.array.array_katalog_r);
        // Page i's database text must start with index entry i and a period, for every page from 0
        // to PAGE_COUNT - 1.
        for (int page = 0; page < AppData.PAGE_COUNT; page++) {
            assertTrue(page + "", db.getDataString(page).startsWith(entries[page] + "."));
        }
        int[] appendix = {470, 471, 472, 473, 474};
        // Upper and lower case give the same five ids.
        assertArrayEquals(appendix, db.fetchIdsByQuery("XIV"));
        assertArrayEquals(appendix, db.fetchIdsByQuery("xiv"));
        // No match gives an empty array rather than null.
        assertEquals(0, db.fetchIdsByQuery("Глава 66").length);
    }

    @Test
    public void fullScreenItemFlipsOnlyZeroAndOne() {
        Reader reader = open(Reader.class);
        // A value outside 0 and 1: the click must leave it as it is and keep the bar showing.
        AppData.readerFlagFullScreen = 2;
        shadowOf(reader).clickMenuItem(R.id.menu_item_fullscreen);
        assertEquals(2, AppData.readerFlagFullScreen);
        assertTrue(reader.getSupportActionBar().isShowing());
    }

    /** Turns the screen's pager through its {@code pages} pages and taps every row of each. */
    private static void tapEveryRow(FragmentActivity screen, int pages, BiConsumer<Integer, Object> afterTap) {
        // The pager's count must equal pages, so that the loop covers every page.
        assertEquals(pages, ((ViewPager) screen.findViewById(R.id.katalog_pager)).getAdapter().getCount());
        for (int page = 0; page < pages; page++) {
            // The swipe shows the page's fragment before list looks it up.
            swipe(screen, R.id.katalog_pager, page);
            ListView rows = list(screen, page);
            for (int row = 0; row < rows.getAdapter().getCount(); row++) {
                tap(rows, row);
                // The callback runs after the tap, with the page index and the row's text, so it
                // can compare them with the AppData fields that the tap set.
                afterTap.accept(page, rows.getAdapter().getItem(row));
            }
        }
    }

    /** Taps every row of the catalogues and counts the pages that the taps open. */
    @Test
    public void everyPageIsReachedOnceThroughTheCatalogues() {
        String[] entries = array(R.array.array_katalog_r);
        assertEquals(AppData.PAGE_COUNT, entries.length);
        assertEquals(AppData.PAGE_COUNT, array(R.array.array_item_tab_strip).length);
        assertEquals(AppData.PAGE_COUNT, array(R.array.array_bottom_strip_2).length);
        assertEquals(15, array(R.array.array_katalog).length);

        int[] pageHits = new int[AppData.PAGE_COUNT];
        // Contents row 0 opens page 0 directly and is not walked below, so it is counted here by
        // hand.
        pageHits[0]++; // the contents' first row
        String[] chapters = array(R.array.array_title_activity_glava);
        int[] chapterHits = new int[65];
        AppData.currentRazdel = 1;
        tapEveryRow(open(Razdel.class), 14, (section, row) -> {
            // Section pages 0 to 12 open chapters; page 13 holds the appendix, whose rows open
            // pages.
            if (section < 13) {
                // currentGlava counts from 1, so chapter 17's title is chapters[16].
                assertEquals(row, chapters[AppData.currentGlava - 1]);
                chapterHits[AppData.currentGlava - 1]++;
            } else {
                assertEquals(row, entries[AppData.currentItem]);
                pageHits[AppData.currentItem]++;
            }
        });
        AppData.currentGlava = 1;
        // The chapter pager has 65 pages, one per chapter, and each row opens a page.
        tapEveryRow(open(Glava.class), 65, (chapter, row) -> {
            assertEquals(row, entries[AppData.currentItem]);
            pageHits[AppData.currentItem]++;
        });
        int[] once = new int[65];
        Arrays.fill(once, 1);
        // Each chapter must be reached once through the sections, and each page once through the
        // chapters, the appendix or the contents' first row.
        assertArrayEquals(once, chapterHits);
        once = new int[AppData.PAGE_COUNT];
        Arrays.fill(once, 1);
        assertArrayEquals(once, pageHits);
    }
}
