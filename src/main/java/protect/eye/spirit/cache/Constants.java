package protect.eye.spirit.cache;

/**
 * Names and texts read by the app grid (ui), its downloader (download2) and cache.
 */
public class Constants {

    // Online parameter that holds the grid's list, its record and field separators
    public static final String SYNC_INFO_KEY = "app_list";
    /**
     * This is a regex because split takes a pattern. A bare "|" would match the empty string and
     * split between every character.
     */
    public static final String RECORD_SEPARATOR = "\\|";
    public static final String FIELD_SEPARATOR = ";";

    // Files on external storage: APP_DIR + id holds the downloads and the icon of record id
    public static final String APP_DIR = "EyeSpirit/apps/";
    /**
     * Together with ICON_FILE_SUFFIX this gives "icon.png" in the record's folder.
     */
    public static final String ICON_FILE_NAME = "icon";
    public static final String ICON_FILE_SUFFIX = ".png";
    public static final String INSTALL_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * In RandomAccessFile mode "rwd", every write to the content reaches storage synchronously.
     */
    public static final String FILE_ACCESS_MODE = "rwd";

    // HTTP
    public static final String REQUEST_METHOD = "GET";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String ACCEPT_VALUE = "*/*";
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String ACCEPT_LANGUAGE_VALUE = "zh-CN";
    public static final String HEADER_REFERER = "Referer";
    public static final String HEADER_CHARSET = "Charset";
    public static final String CHARSET_VALUE = "UTF-8";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String USER_AGENT_VALUE = "Mozilla/5.0 (Linux; Android)";
    public static final String HEADER_CONNECTION = "Connection";
    public static final String CONNECTION_VALUE = "Keep-Alive";
    public static final String HEADER_RANGE = "Range";
    /**
     * A Range header value starts with this unit, as in "bytes=0-1023".
     */
    public static final String RANGE_UNIT = "bytes";

    // Proxy used on a wap access point; a setting (system property), this machine by default
    public static final String PROXY_APN = "ctwap";
    /**
     * These names are lower case because getNetworkType lower-cases the access point name before
     * they are compared.
     */
    public static final String[] PROXY_APNS = {"cmwap", "uniwap", "3gwap", "ctwap"};
    /**
     * The property is read once, when the class loads, so setting it later changes nothing.
     */
    public static final String PROXY_HOST = System.getProperty("grid.proxy.host", "127.0.0.1");
    public static final String ALT_PROXY_HOST = System.getProperty("grid.proxy.alt_host", "127.0.0.1");

    // Download records (DownloadDbHelper); the column names match the intent extra keys
    public static final String DATABASE_NAME = "grid_download.db";
    public static final String TABLE_NAME = "filedownlog";
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS";
    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS";
    public static final String SQL_COLUMNS_OPEN = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    /**
     * The trailing ", " lets column definitions be concatenated; INTEGER_COLUMN_TYPE has none.
     */
    public static final String TEXT_COLUMN_TYPE = "TEXT, ";
    public static final String INTEGER_COLUMN_TYPE = "INTEGER";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_PACKAGE = "pkg";
    public static final String COLUMN_THREAD_ID = "threadid";
    public static final String COLUMN_DOWNLOADED = "downlength";

    // Intent extras and message data keys
    public static final String EXTRA_STATE = "state";
    /**
     * These are the same strings as the column names, so an intent extra and a table column share
     * one name; changing one changes both.
     */
    public static final String EXTRA_URL = COLUMN_URL;
    public static final String EXTRA_PACKAGE = COLUMN_PACKAGE;
    public static final String KEY_ID = "id";
    public static final String KEY_TAG = "tag";
    public static final String KEY_PROGRESS = "progress";

    // Settings
    public static final String PREFS_NAME = "grid_settings";
    public static final String STATE_KEY = "state";
    public static final int REFRESH_STATE = 1;

    // Home screen shortcut
    public static final String SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String SHORTCUT_FLAG_EXTRA = "duplicate";

    // Texts
    public static final String TITLE_TEXT = "Recommended apps";
    public static final String NO_NETWORK_MESSAGE = "No network connection, please check your network settings";
    public static final String OFFLINE_MESSAGE = "The list could not be loaded: you are offline";
    public static final String DOWNLOAD_COMPLETE_TEXT = "Download complete, tap to install";

    // The older downloader (database/): its own database file, segment columns, files and texts
    public static final String SEGMENT_DATABASE_NAME = "segment_download.db";
    public static final String COLUMN_KEY = "downkey";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DOWNLOAD_TYPE = "downtype";
    public static final String PARTIAL_SUFFIX = "s";
    public static final String DEFAULT_FILE_NAME = "default_download";
    public static final String NOTIFY_DOWNLOADING_TITLE = "Downloading";
    public static final String MSG_CANNOT_DOWNLOAD = "No network or storage card: the download cannot start";
}
