package ru.torrevex.trkrf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the app's screens as the app joins them, and reads what they show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    /** Each test is a new app run: the static state starts as the process starts it. */
    @Before
    public void newRun() {
        AppData.currentItem = 0;
        AppData.currentRazdel = 0;
        AppData.currentGlava = 0;
        AppData.webFontSize = 20;
        AppData.readerFlagFullScreen = 0;
        AppData.intInterstitialAdFlag = 0;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null).get();
    }

    /** The intent of the screen that the given one has just started. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that the given one has just started, with the intent it started. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return open(expected, started(from, expected)).get();
    }

    /** The root view of the fragment that shows pager page {@code page} (0 where there is no pager). */
    static View page(FragmentActivity screen, int page) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment == null || fragment.getView() == null) {
                continue;
            }
            Bundle args = fragment.getArguments();
            if ((args == null ? 0 : args.getInt(AppData.ARG_PAGE_NUMBER)) == page) {
                return fragment.getView();
            }
        }
        throw new AssertionError("page " + page + " is not shown");
    }

    static ListView list(FragmentActivity screen, int page) {
        return (ListView) page(screen, page).findViewById(R.id.list_view_katalog);
    }

    /** Turns the pager to {@code page}, as a swipe does. */
    static void swipe(Activity screen, int pagerId, int page) {
        ((ViewPager) screen.findViewById(pagerId)).setCurrentItem(page);
        idle();
    }

    static void tap(ListView list, int row) {
        shadowOf(list).performItemClick(row);
    }

    static String webText(Reader reader, int page) {
        WebView web = (WebView) page(reader, page).findViewById(R.id.web_reader);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static int fontSize(Reader reader, int page) {
        return ((WebView) page(reader, page).findViewById(R.id.web_reader)).getSettings().getDefaultFontSize();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String subtitle(AppCompatActivity screen) {
        return String.valueOf(screen.getSupportActionBar().getSubtitle());
    }

    static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    /** Taps the bottom strip's menu button and then the popup's item at {@code row}. */
    static void popup(Activity screen, int stripId, int row) {
        screen.findViewById(stripId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        tap(findList(popup.getContentView()), row);
        idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
