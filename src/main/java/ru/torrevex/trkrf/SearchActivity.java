/*
 * Shows the results of a saved search query as a tappable list, and lets the user toggle a
 * full-screen mode from the options menu or a bottom-strip popup menu. The activity hosts one
 * fragment. The fragment reads the query from shared preferences, asks DbOpenHelper for matching
 * numbers, and maps each one onto the string array of catalog titles. The full-screen flag lives
 * in static AppData state. It is loaded from preferences on every resume, changed by the menu
 * item, and written back on every pause. Tapping a result records its index in AppData.currentItem
 * and starts Reader.
 */
package ru.torrevex.trkrf;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class SearchActivity extends ActionBarActivity {

	ActionBar actionBar;

	/**
	 * The first view shows the title text. The second becomes the text button that opens the popup
	 * menu, but only on devices that need it.
	 */
	TextView bottomStripKatalog, bottomStripMenuKatalog;
	SharedPreferences mSettings;
	SharedPreferences.Editor mSettingsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.katalog_container);

		// These are the same named preferences the fragment reads for the search query, so both
		// see one store.
		mSettings = getSharedPreferences(AppData.SAVE_PREFERENCES,
				Context.MODE_PRIVATE);

		actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		bottomStripKatalog = (TextView) findViewById(R.id.bottom_strip_katalog);
		bottomStripMenuKatalog = (TextView) findViewById(R.id.bottom_strip_menu_katalog);

		// Both helpers use the views and the action bar, so they must run after the lookups above.
		loadBottomStrip();
		loadPopUpMenu();

		// On recreation the fragment manager restores the existing fragment itself, so adding
		// another here would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_container, new PlaceholderFragment())
					.commit();
		}
	}

	private void loadBottomStrip() {
		setTitle(R.string.app_name);
		actionBar.setSubtitle(R.string.search_result);
		// The strip text is built from two resources as "title - subtitle", for example "App -
		// Results".
		bottomStripKatalog.setText(getResources().getString(R.string.app_name)
				+ " - " + getResources().getString(R.string.search_result));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The mode is reapplied on every resume, so a value saved by another screen takes effect
		// here as well.
		setFullScreen();
	}

	private void setFullScreen() {
		loadReaderFlagFullScreen();
		// Only 1 and 0 are handled. Any other stored value leaves the window as it is.
		if (AppData.readerFlagFullScreen == 1) {
			setReaderFullScreen();
		} else if (AppData.readerFlagFullScreen == 0) {
			setReaderNotFullScreen();
		}
	}

	private void loadReaderFlagFullScreen() {
		// If nothing has been saved yet, the current static value is kept rather than reset to 0.
		if (mSettings.contains(AppData.READER_FLAG_FULL_SCREEN)) {
			AppData.readerFlagFullScreen = mSettings.getInt(
					AppData.READER_FLAG_FULL_SCREEN, 0);
		}
	}

	private void setReaderFullScreen() {
		// Below API 16 the window flag is used. From 16 on, the decor view's system UI visibility
		// is used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
		// The action bar is hidden separately, because neither path above hides it.
		actionBar.hide();
	}

	private void setReaderNotFullScreen() {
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
	private void loadPopUpMenu() {
		// Nothing is set up on API 10 and lower. On 11–13, or on devices without a hardware menu
		// key, the strip becomes a menu button.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
					|| !ViewConfiguration.get(this).hasPermanentMenuKey()) {

				bottomStripMenuKatalog.setText(R.string.string_menu);
				bottomStripMenuKatalog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupMenu popup = new PopupMenu(SearchActivity.this, v);
						MenuInflater inflater = popup.getMenuInflater();
						inflater.inflate(R.menu.search, popup.getMenu());
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// Popup selections go through the same handler as the action bar
								// menu. Returning true marks the click as consumed.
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
	public void onPause() {
		super.onPause();
		saveReaderFlagFullScreen();
	}

	private void saveReaderFlagFullScreen() {
		// A fresh editor is taken on each save. apply() writes asynchronously, so onPause is not
		// blocked.
		mSettingsEditor = mSettings.edit();
		mSettingsEditor.putInt(AppData.READER_FLAG_FULL_SCREEN,
				AppData.readerFlagFullScreen);
		mSettingsEditor.apply();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		loadOptionsItemSelected(item);
		// Only the full-screen item is handled locally. Every selection is still passed to the
		// superclass.
		return super.onOptionsItemSelected(item);
	}

	private void loadOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_search_fullscreen:
			// The menu item toggles between 0 and 1. It updates the static flag first, so the next
			// onPause persists the new state.
			if (AppData.readerFlagFullScreen == 0) {
				AppData.readerFlagFullScreen = 1;
				setReaderFullScreen();
			} else if (AppData.readerFlagFullScreen == 1) {
				AppData.readerFlagFullScreen = 0;
				setReaderNotFullScreen();
			}
			break;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		String[] arrayBiggKatalog, arrayKatalog;
		int[] queryInt;
		String query;
		SharedPreferences mSettings;
		TextView searchViewNotResult;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_katalog,
					container, false);

			mSettings = getActivity().getSharedPreferences(
					AppData.SAVE_PREFERENCES, Context.MODE_PRIVATE);
			// If no query has been saved, query stays null and is passed to the lookup as null.
			if (mSettings.contains(AppData.SEARCH_QUERY)) {
				query = mSettings.getString(AppData.SEARCH_QUERY, "");
			}

			DbOpenHelper dbOpenHelper = new DbOpenHelper(getActivity()
					.getApplicationContext());
			queryInt = dbOpenHelper.fetchIdsByQuery(query);

			// An empty result only shows the not-found message, and the list gets no adapter.
			if (queryInt.length == 0) {
				searchViewNotResult = (TextView) rootView
						.findViewById(R.id.search_view_not_result);
				searchViewNotResult.setText(R.string.not_search_result);
			} else {
				arrayBiggKatalog = getResources().getStringArray(
						R.array.array_katalog_r);
				arrayKatalog = new String[queryInt.length];
				for (int i = 0; i < queryInt.length; i++) {
					// Stored numbers are 1-based. For example, queryInt {3, 7} picks array entries
					// 2 and 6.
					arrayKatalog[i] = arrayBiggKatalog[queryInt[i] - 1];
				}
				ListView listViewKatalog = (ListView) rootView
						.findViewById(R.id.list_view_katalog);
				ArrayAdapter<String> adapterKatalog = new ArrayAdapter<String>(
						getActivity(), R.layout.list_item, arrayKatalog);
				listViewKatalog.setAdapter(adapterKatalog);

				listViewKatalog
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// переключаемся на активность чтения выбранного элемента
								Intent intentKatalog = new Intent();
								// For an ArrayAdapter the row id equals its position. This turns
								// the row back into the zero-based catalog index.
								AppData.currentItem = queryInt[(int) id] - 1;
								intentKatalog.setClass(getActivity()
										.getApplicationContext(), Reader.class);
								startActivity(intentKatalog);
							}
						});
			}
			return rootView;
		}
	}
}
