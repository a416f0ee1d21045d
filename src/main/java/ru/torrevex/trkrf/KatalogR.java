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

/**
 * Second catalog, in which each row opens a chapter in the reader directly. It shares the
 * full-screen flag and preference key with Katalog.
 */
public class KatalogR extends ActionBarActivity {
	
	ActionBar actionBar;
	
	TextView bottomStripKatalog;
	TextView bottomStripMenuKatalog;
	
	SharedPreferences mSettings;
	SharedPreferences.Editor mSettingsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.katalog_container);		
		
		// Доступ к хранилищу настроек
		mSettings = getSharedPreferences(AppData.SAVE_PREFERENCES, Context.MODE_PRIVATE);

		// Включаем в актионбаре иконку home как кнопку возврата назад
		actionBar = getSupportActionBar();
		// Requires a theme that supplies an action bar: this field is used without a null check
		// here and in every mode switch.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Загружаем нижнюю полоску
		bottomStripKatalog = (TextView) findViewById(R.id.bottom_strip_katalog);
		bottomStripMenuKatalog = (TextView) findViewById(R.id.bottom_strip_menu_katalog);
		// Must follow the findViewById calls, because it writes into the strip view.
		loadBottomStrip();
				
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would put a second list into the frame.
		if (savedInstanceState == null) {
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_container, new PlaceholderFragment())
					.commit();
		}			
	}

	// Устанавливаем заголовок, подзаголовок и текст нижней полоски
	private void loadBottomStrip() {
		
		setTitle(R.string.app_name);
		
		actionBar.setSubtitle(R.string.soderzhanie);
		
		// Загружаем нижнюю полоску
		bottomStripKatalog.setText(getResources().getString(R.string.app_name) + 
				" - " + getResources().getString(R.string.soderzhanie));			
	}
	
	// При возврате в активити восстанавливаем режим полного экрана
	@Override
	public void onResume() {
		super.onResume();
		
		// Both mode methods also call loadPopUpMenu, so the popup is wired here rather than in
		// onCreate. If the flag is neither 0 nor 1, neither runs and the strip gets no listener.
		setFullScreen();
	}
	
	// Устанавливаем полный экран
	private void setFullScreen() {
		
		// Загружаем из хранилища настроечный флажок
		loadReaderFlagFullScreen();
		
		// Если флажок полного экрана равен единице
		if (AppData.readerFlagFullScreen == 1) setReaderFullScreen();
		else if (AppData.readerFlagFullScreen == 0) setReaderNotFullScreen();
	}
	
	// Загружаем из хранилища настроечный флажок
	private void loadReaderFlagFullScreen() {
		
		// If the key was never saved, the in-memory flag is kept, so the default of 0 is never
		// actually returned.
		if (mSettings.contains(AppData.READER_FLAG_FULL_SCREEN)) {
			
			AppData.readerFlagFullScreen = mSettings.getInt(AppData.READER_FLAG_FULL_SCREEN, 0);
		}						
	}
	
	// Включаем полный экран и прячем актионбар
	private void setReaderFullScreen() {
		
		// Прячем строку состояния
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			
			// Before API 16 the status bar can only be hidden through the window flag.
			// SYSTEM_UI_FLAG_FULLSCREEN exists from API 16.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,						 
	                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			
			View decorView = getWindow().getDecorView();
		
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
		
		// Прячем актионбар
		actionBar.hide();
		
		// Активируем поп-ап меню
		loadPopUpMenu();
	}
	
	// Выключаем полный экран и показываем актионбар
	private void setReaderNotFullScreen() {	
		
		// Показываем строку состояния
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			
			// Undoes the pre-16 branch of setReaderFullScreen.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			
			View decorView = getWindow().getDecorView();
		
			// SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag.
			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
			decorView.setSystemUiVisibility(uiOptions);
		}						
			
		// Показываем актионбар
		actionBar.show();
		
		// Активируем поп-ап меню
		loadPopUpMenu();
	}
	
	// Загружаем поп-ап меню (проверка наличия кнопки меню)
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void loadPopUpMenu() {
				
		// PopupMenu needs API 11. hasPermanentMenuKey exists only from API 14; the < 14
		// short-circuit keeps it from being called earlier, and @TargetApi only silences lint.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				
			// Если у устройства нет аппаратной кнопки меню
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !ViewConfiguration.get(this).hasPermanentMenuKey()) {							
										
				bottomStripMenuKatalog.setText(R.string.string_menu);

				// setOnClickListener replaces any earlier listener, so the repeated calls from
				// mode switches still leave exactly one.
				bottomStripMenuKatalog.setOnClickListener(new View.OnClickListener() {
					// Открываем поп-ап меню
					@Override
					public void onClick(View v) {
														
						PopupMenu popup = new PopupMenu(KatalogR.this, v);					        		           
					               
						MenuInflater inflater = popup.getMenuInflater();
						// Same resource as onCreateOptionsMenu; its link to the other catalog is
						// menu_katalog_s.
						inflater.inflate(R.menu.katalog_r, popup.getMenu());
										               
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								
								loadOptionsItemSelected(item);
								// Reports the click as handled whatever the item id.
								return true;
							}
						});
								               
						popup.show();		            			            
					}
				});			            
			}	            
		}	
	}
	
	// При уходе с активити сохраняем флажок полного экрана
	@Override
	public void onPause() {
		// Saving on every pause keeps the stored flag in step with the in-memory one before the
		// next activity resumes and reloads it.
		super.onPause();
		
		// Сохраняем флажок полного экрана в хранилище
		saveReaderFlagFullScreen();		
	}
		
	// Сохраняем флажок полного экрана в хранилище
	private void saveReaderFlagFullScreen() {
		
		// Запускаем редактор настроек
		mSettingsEditor = mSettings.edit();
				
		// Сохраняем в хранилище флажок полного экрана
		mSettingsEditor.putInt(AppData.READER_FLAG_FULL_SCREEN, AppData.readerFlagFullScreen);		

		// Сохраняем изменения
		mSettingsEditor.apply();
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.katalog_r, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		loadOptionsItemSelected(item);
		// The handler always runs first; the return value comes from the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	// Обрабатываем нажатие кнопок опций в меню
	private void loadOptionsItemSelected(MenuItem item) {	
		
		Intent intentKatalogR = new Intent();
		
		switch (item.getItemId()) {
		
		// Кнопка в верхней полоске
		case android.R.id.home:
					
			intentKatalogR.setClass(getApplicationContext(), StartActivity.class);
			startActivity(intentKatalogR);				
					
			break;	
				
		// Переключаем полноэкранный режим
		case R.id.menu_item_fullscreen:
					
			// Если флажок полного экрана равен нулю (выключен)
			if (AppData.readerFlagFullScreen == 0) {
						
				// Only 0 and 1 toggle; any other value leaves the mode unchanged. Each branch also
				// re-runs loadPopUpMenu.
				AppData.readerFlagFullScreen = 1;
				setReaderFullScreen();				
			} else if (AppData.readerFlagFullScreen == 1) { // Если включен
						
				AppData.readerFlagFullScreen = 0;							
				setReaderNotFullScreen();						
			}				
			break;
								
		// Открываем другой каталог
		case R.id.menu_katalog_s:
					
			intentKatalogR.setClass(getApplicationContext(), Katalog.class);
			startActivity(intentKatalogR);							
								
			break;
		}
	}	

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		
		String[] arrayKatalogR;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_katalog, container, false);
					
			// Загружаем список каталогов
			arrayKatalogR = getResources().getStringArray(R.array.array_katalog_r);
			
			ListView listViewKatalog = (ListView) rootView.findViewById(R.id.list_view_katalog);
			
			// Используем адаптер данных для списка
			ArrayAdapter<String> adapterKatalog = new ArrayAdapter<String> (
				getActivity(),
				R.layout.list_item, arrayKatalogR);
			
			listViewKatalog.setAdapter(adapterKatalog);
			listViewKatalog.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				
				// При нажатии на каталог
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Intent intentKatalog = new Intent();
										
					// ArrayAdapter returns the position as the id, so row n opens reader item n.
					// The order of array_katalog_r must therefore match the reader's item order.
					AppData.currentItem = (int) id;
					
					// Открываем выбранную главу в читалке
					intentKatalog.setClass(getActivity().getApplicationContext(), Reader.class);
					startActivity(intentKatalog);				
				}					
			});			
			
			return rootView;
		}
	}
}
