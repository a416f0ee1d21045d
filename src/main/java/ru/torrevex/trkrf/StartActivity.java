/*
 * Shows the start screen in full-screen mode and routes its two buttons to the catalog or the
 * reader. On launch, a background thread opens the app database once and closes it again, so the
 * helper's open work does not run on the main thread. Before the reader starts, the last saved
 * item index is copied from preferences into AppData.currentItem.
 */
package ru.torrevex.trkrf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class StartActivity extends Activity {

	DbOpenHelper dbOpenHelper;
	SQLiteDatabase database;
	SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		mSettings = getSharedPreferences(AppData.SAVE_PREFERENCES,
				Context.MODE_PRIVATE);

		// The database and helper are closed right after opening, so the thread holds nothing open
		// once it finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Создаем и подключаем БД
				dbOpenHelper = new DbOpenHelper(getApplicationContext());
				database = dbOpenHelper.getReadableDatabase();
				database.close();
				dbOpenHelper.close();
			}
		}).start();
	}

	@Override
	public void onResume() {
		// Полноэкранный режим
		super.onResume();
		// Unlike SearchActivity, this screen ignores the saved flag and always goes full screen on
		// resume.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Clicks are dispatched by view id. An id other than the two buttons starts nothing.
	 */
	public void onClick(View v) {
		Intent intentStart = new Intent();
		switch (v.getId()) {
		case R.id.btn_katalog:
			intentStart.setClass(getApplicationContext(), Katalog.class);
			startActivity(intentStart);
			break;

		case R.id.btn_reader:
			loadCurrentItem();
			intentStart.setClass(getApplicationContext(), Reader.class);
			startActivity(intentStart);
			break;
		}
	}

	private void loadCurrentItem() {
		if (mSettings.contains(AppData.CURRENT_ITEM)) {
			// Without a saved key, AppData.currentItem keeps whatever value it already holds.
			AppData.currentItem = mSettings.getInt(AppData.CURRENT_ITEM, 0);
		}
	}

}
