package ru.torrevex.trkrf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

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
        for (int page = 0; page < AppData.PAGE_COUNT; page++) {
            assertTrue(page + "", db.getDataString(page).startsWith(entries[page] + "."));
        }
        int[] appendix = {470, 471, 472, 473, 474};
        assertArrayEquals(appendix, db.fetchDbOpenHelperByQuery("XIV"));
        assertArrayEquals(appendix, db.fetchDbOpenHelperByQuery("xiv"));
        assertEquals(0, db.fetchDbOpenHelperByQuery("Глава 66").length);
    }

    @Test
    public void fullScreenItemFlipsOnlyZeroAndOne() {
        Reader reader = open(Reader.class);
        AppData.readerFlagFullScreen = 2;
        shadowOf(reader).clickMenuItem(R.id.menu_item_fullscreen);
        assertEquals(2, AppData.readerFlagFullScreen);
        assertTrue(reader.getSupportActionBar().isShowing());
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
        pageHits[0]++; // the contents' first row
        int[] chapterHits = new int[65];
        AppData.currentRazdel = 1;
        Razdel razdel = open(Razdel.class);
        ViewPager sections = (ViewPager) razdel.findViewById(R.id.katalog_pager);
        assertEquals(14, sections.getAdapter().getCount());
        for (int section = 0; section < 14; section++) {
            sections.setCurrentItem(section);
            idle();
            ListView rows = list(razdel, section);
            for (int row = 0; row < rows.getAdapter().getCount(); row++) {
                tap(rows, row);
                if (section == 13) {
                    assertEquals(rows.getAdapter().getItem(row), entries[AppData.currentItem]);
                    pageHits[AppData.currentItem]++;
                } else {
                    chapterHits[AppData.currentGlava - 1]++;
                }
            }
        }

        AppData.currentGlava = 1;
        Glava glava = open(Glava.class);
        ViewPager chapters = (ViewPager) glava.findViewById(R.id.katalog_pager);
        assertEquals(65, chapters.getAdapter().getCount());
        for (int chapter = 0; chapter < 65; chapter++) {
            chapters.setCurrentItem(chapter);
            idle();
            ListView rows = list(glava, chapter);
            for (int row = 0; row < rows.getAdapter().getCount(); row++) {
                tap(rows, row);
                assertEquals(rows.getAdapter().getItem(row), entries[AppData.currentItem]);
                pageHits[AppData.currentItem]++;
            }
        }
        int[] once = new int[65];
        java.util.Arrays.fill(once, 1);
        assertArrayEquals(once, chapterHits);
        once = new int[AppData.PAGE_COUNT];
        java.util.Arrays.fill(once, 1);
        assertArrayEquals(once, pageHits);
    }
}
