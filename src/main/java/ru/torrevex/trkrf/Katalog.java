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
 * Top-level catalog screen that lists sections. It shares the full-screen flag in AppData, and its
 * preference key, with KatalogR, so switching the mode here carries over there.
 */
public class Katalog extends ActionBarActivity {
	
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
		
		// Загружаем поп-ап меню для устройств без аппаратной кнопки меню
		loadPopUpMenu();
				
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
		
		// Runs on every resume so that a mode changed in another activity takes effect here. A
		// stored value other than 0 or 1 leaves the window as it is.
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
			// Replaces all system UI flags with this single value.
			decorView.setSystemUiVisibility(uiOptions);
		}
		
		// Прячем актионбар
		actionBar.hide();						
	}
	
	// Выключаем полный экран и показываем актионбар
	private void setReaderNotFullScreen() {	
		
		// Показываем строку состояния
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			
			// Undoes the pre-16 branch of setReaderFullScreen.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			
			View decorView = getWindow().getDecorView();
		
			// SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag, not only the
			// fullscreen one.
			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
			decorView.setSystemUiVisibility(uiOptions);
		}						
			
		// Показываем актионбар
		actionBar.show();
	}
	
	// Загружаем поп-ап меню (проверка наличия кнопки меню)
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void loadPopUpMenu() {
				
		// PopupMenu needs API 11, so older devices get no listener here. hasPermanentMenuKey
		// exists only from API 14; the < 14 short-circuit keeps it from being called earlier, and
		// @TargetApi only silences lint.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				
			// Если у устройства нет аппаратной кнопки меню
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !ViewConfiguration.get(this).hasPermanentMenuKey()) {							
										
				// The strip becomes the menu entry point only when there is no hardware menu key.
				bottomStripMenuKatalog.setText(R.string.string_menu);

				bottomStripMenuKatalog.setOnClickListener(new View.OnClickListener() {
					// Открываем поп-ап меню
					@Override
					public void onClick(View v) {
														
						PopupMenu popup = new PopupMenu(Katalog.this, v);					        		           
					               
						MenuInflater inflater = popup.getMenuInflater();
						// Uses the same menu resource as onCreateOptionsMenu, so both routes reach
						// the same item ids.
						inflater.inflate(R.menu.katalog, popup.getMenu());
										               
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
		getMenuInflater().inflate(R.menu.katalog, menu);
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
		
		Intent intentKatalog = new Intent();
		
		switch (item.getItemId()) {
					
		// Кнопка в верхней полоске
		case android.R.id.home:
									
			// Home opens StartActivity through an explicit intent rather than finishing this
			// screen.
			intentKatalog.setClass(getApplicationContext(), StartActivity.class);
			startActivity(intentKatalog);				
					
			break;	
				
		// Переключаем полноэкранный режим
		case R.id.menu_item_fullscreen:
					
			// Если флажок полного экрана равен нулю (выключен)
			if (AppData.readerFlagFullScreen == 0) {
						
				// Only 0 and 1 toggle; any other value leaves the mode unchanged.
				AppData.readerFlagFullScreen = 1;
				setReaderFullScreen();				
			} else if (AppData.readerFlagFullScreen == 1) { // Если включен
						
				AppData.readerFlagFullScreen = 0;							
				setReaderNotFullScreen();						
			}				
			break;
					
		// Открываем другой каталог
		case R.id.menu_katalog:
					
			intentKatalog.setClass(getApplicationContext(), KatalogR.class);
			startActivity(intentKatalog);
								
			break;
		}
	}	

	/**
	 * Must stay public static with an empty constructor so the fragment manager can re-create it
	 * after a configuration change.
	 */
	public static class PlaceholderFragment extends Fragment {
		
		String[] arrayKatalog;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_katalog, container, false);
					
			// Загружаем список каталогов
			arrayKatalog = getResources().getStringArray(R.array.array_katalog);
			
			ListView listViewKatalog = (ListView) rootView.findViewById(R.id.list_view_katalog);
			
			// Используем адаптер данных для списка
			ArrayAdapter<String> adapterKatalog = new ArrayAdapter<String> (
				getActivity(),
				R.layout.list_item, arrayKatalog);
			
			listViewKatalog.setAdapter(adapterKatalog);
			listViewKatalog.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				
				// При нажатии на каталог
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Intent intentKatalog = new Intent();
										
					// ArrayAdapter returns the position as the item id, so id 0 is the first row.
					// That row opens the reader at item 0 directly instead of a section.
					if (id == 0) {
						
						// Открываем сразу первую главу в читалке
						AppData.currentItem = 0;
						intentKatalog.setClass(getActivity().getApplicationContext(), Reader.class);
						startActivity(intentKatalog);	
					} else {

						// Other rows select a section by list position, e.g. the third row sets
						// section 2. The cast cannot overflow because the id came from an int
						// position.
						AppData.currentRazdel = (int) id;
	           
						// Открываем выбранный раздел
						intentKatalog.setClass(getActivity().getApplicationContext(), Razdel.class);
						startActivity(intentKatalog);
					}
				}					
			});			
			
			return rootView;
		}
	}
}
