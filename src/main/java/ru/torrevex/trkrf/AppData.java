package ru.torrevex.trkrf;

/**
 * Shared constants plus mutable static state that several screens read and write. The static
 * fields last only as long as the app process.
 */
public class AppData {

    //строки комментариев для открытия и закрытия тегов html в ресурсах
    static final String WEB_HEADER = "<!Doctype html><html><head>" +
            "<meta charset=utf-8>" +
            "</head><body text=\"#321802\" bgcolor=\"#fde9ca\">" +
            "<style>p {text-indent: 20px;}</style>";
    /**
     * Closes the body and html tags opened by WEB_HEADER. A page's text goes between the two.
     */
    static final String WEB_FOOTER = "<p align=\"center\">~¤~¤~¤~¤~</p></body></html>";

    //количество записей
    static final int PAGE_COUNT = 474;

    // имя БД
    static final String DB_NAME = "trkrf.db";

    // версия БД
    static final int DB_VERSION = 1;

    // имя таблицы
    static final String TABLE_NAME = "items";

    // поле в базе данных
    static final String COLUMN_ID = "_id";
    static final String COLUMN_DATA = "item";

    static int currentRazdel;
    /**
     * One-based section number. Glava shows pager page currentGlava - 1 and stores the selected
     * page plus one.
     */
    static int currentGlava;

    static String SEARCH_QUERY = "ru.torrevex.trkrf.search_query";

    static final String CURRENT_ITEM = "ru.torrevex.trkrf.current_item";

    /**
     * Page index to open, set by Glava from the tapped list item before Reader starts.
     */
    static int currentItem = 0;

    //идентификатор для аргумента PlaceHolderFragment
    static final String ARG_PAGE_NUMBER = "ru.torrevex.trkrf.page_number";
    //идентификатор для записи в SharedPreferences для WebView
    static final String WEB_FONT_SIZE = "ru.torrevex.trkrf.web_font_size";
    //идентификатор для записи в SharedPreferences для полного экрана ридера
    static final String READER_FLAG_FULL_SCREEN = "ru.torrevex.trkrf.reader_flag_full_screen";

    //размер шрифта для WebViwe из resp
    static int webFontSize = 20;
    //флаг полного экрана ридера
    static int readerFlagFullScreen = 0;
    //int флаг включения Interstitial-рекламы
    static int intInterstitialAdFlag = 0;

    static final String BANNER_PUBLISHER_ID = "ca-app-pub-0000000000000000/0000000000";
    static final String INTERSTITIAL_PUBLISHER_ID = "ca-app-pub-0000000000000000/1111111111";



    //файл для сохранения настроек
    static final String SAVE_PREFERENCES = "ru.torrevex.trkrf.save_pref";


}
