/*
 * Creates the SQLite schema behind the content provider and fills it with initial channels. When
 * the database file does not exist yet, onCreate builds four tables whose column names come from
 * the column interfaces in newsAppDBClasses. It then inserts one Channel row for each entry of the
 * channels array resource, and finally one favorites channel. Any malformed channel entry throws
 * from onCreate. onUpgrade only logs, so raising DATABASE_VERSION alters no table.
 */
package com.belrarix.newsApp.library.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.newsApp;

/**
 * Helper de la Base de Datos.
 */
public class newsAppDatabase extends SQLiteOpenHelper {
    /**
     * Interfaz para el acceso a las tablas de la base de datos
     */
    public interface Tables {
        /**
         * The provider's URI matching resolves every path to one of these names, so renaming one
         * changes both the created table and every query, insert, update and delete target.
         */
        String CHANNEL = "Channel";
        String NEWSITEM = "NewsItem";
        String MEDIAITEM = "MediaItem";
        String AGENDAITEM = "AgendaItem";
    }

    private static final String LOG_TAG = "newsApp_DB";

    // Version de la Base de Datos.
    private static final int DATABASE_VERSION = 100;
    // Nombre del Esquema de la Base de Datos.
    public static final String DATABASE_NAME = "data.db";

    /**
     * Kept only so onCreate can read the favorites title string.
     */
    private Context mContext;

    public newsAppDatabase(Context ctx) {
        // The version passed here is compared with the one stored in the file to decide whether
        // onCreate or onUpgrade runs; the null factory means default cursors.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, "onCreate() with version: " + DATABASE_VERSION);

        // Every Channel column besides _id is NOT NULL, so each seeded or inserted channel must
        // supply name, enable, feedType and data.
        String CREATE_TABLE_CHANNEL = "CREATE TABLE " + newsAppDatabase.Tables.CHANNEL + " (" +
                newsAppDBClasses.ChannelDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                newsAppDBClasses.ChannelDB.NAME + " TEXT NOT NULL," +
                newsAppDBClasses.ChannelDB.ENABLE + " INTEGER NOT NULL," +
                newsAppDBClasses.ChannelDB.FEEDTYPE + " INTEGER NOT NULL," +
                newsAppDBClasses.ChannelDB.DATA + " TEXT NOT NULL"+
                ");";

        // orderNum defaults to 1000 and favorite to 0 when an insert omits them; only channel and
        // link are required.
        String CREATE_TABLE_NEWSITEM = "CREATE TABLE " + newsAppDatabase.Tables.NEWSITEM + " (" +
                newsAppDBClasses.NewsItemDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                newsAppDBClasses.NewsItemDB.CHANNEL + " INTEGER NOT NULL," +
                newsAppDBClasses.NewsItemDB.ORDER + " INTEGER DEFAULT 1000," +
                newsAppDBClasses.NewsItemDB.PUBDATE + " INTEGER," +
                newsAppDBClasses.NewsItemDB.FAVORITE + " INTEGER DEFAULT 0," +
                newsAppDBClasses.NewsItemDB.LINK + " TEXT NOT NULL," +
                newsAppDBClasses.NewsItemDB.XML + " TEXT," +
                newsAppDBClasses.NewsItemDB.DESCRIPTION + " TEXT," +
                newsAppDBClasses.NewsItemDB.TITLE + " TEXT," +
                newsAppDBClasses.NewsItemDB.CREATOR + " TEXT," +
                newsAppDBClasses.NewsItemDB.IMAGE + " TEXT" +
                ");";

        String CREATE_TABLE_MEDIAITEM = "CREATE TABLE " + newsAppDatabase.Tables.MEDIAITEM + " (" +
                newsAppDBClasses.MediaItemDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                newsAppDBClasses.MediaItemDB.CHANNEL + " INTEGER NOT NULL," +
                newsAppDBClasses.MediaItemDB.ORDER + " INTEGER DEFAULT 1000," +
                newsAppDBClasses.MediaItemDB.PUBDATE + " INTEGER," +
                newsAppDBClasses.MediaItemDB.FAVORITE + " INTEGER DEFAULT 0," +
                newsAppDBClasses.MediaItemDB.TYPE + " INTEGER," +
                newsAppDBClasses.MediaItemDB.FORMAT + " INTEGER," +
                newsAppDBClasses.MediaItemDB.LINK + " TEXT NOT NULL," +
                newsAppDBClasses.MediaItemDB.IMAGE + " TEXT" +
                ");";


        String CREATE_TABLE_AGENDAITEM = "CREATE TABLE " + newsAppDatabase.Tables.AGENDAITEM + " (" +
                newsAppDBClasses.AgendaItemDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                newsAppDBClasses.AgendaItemDB.CHANNEL + " INTEGER NOT NULL," +
                newsAppDBClasses.AgendaItemDB.STARTAT + " INTEGER," +
                newsAppDBClasses.AgendaItemDB.LAT + " INTEGER," +
                newsAppDBClasses.AgendaItemDB.LON + " INTEGER," +
                newsAppDBClasses.AgendaItemDB.TITLE + " TEXT," +
                newsAppDBClasses.AgendaItemDB.LINK + " TEXT NOT NULL," +
                newsAppDBClasses.AgendaItemDB.CONTENT + " TEXT" +
                ");";

        // The tables must exist before the channel rows below are inserted into Channel.
        db.execSQL(CREATE_TABLE_CHANNEL);
        db.execSQL(CREATE_TABLE_NEWSITEM);
        db.execSQL(CREATE_TABLE_MEDIAITEM);
        db.execSQL(CREATE_TABLE_AGENDAITEM);

        Resources res = newsApp.getInstance().getApplicationContext().getResources();
        // Each element of channels must itself reference a string array; getResourceId returns 0
        // for an element that is not a reference, which reaches the else branch and throws.
        TypedArray ta = res.obtainTypedArray(R.array.channels);
        int n = ta.length();
        for (int i = 0; i < n; ++i) {
            int id = ta.getResourceId(i, 0);
            String sValues[] = null;
            if (id > 0) {
                sValues = res.getStringArray(id);
                // The nested array is read positionally as name, data, enable, feedType, so
                // exactly four items are required.
                if (sValues.length != 4)
                    throw new IllegalArgumentException("Error en el formato de los canales en el XML");

                ContentValues cv = new ContentValues(4);
                cv.put(newsAppDBClasses.ChannelDB.NAME, sValues[0]);
                cv.put(newsAppDBClasses.ChannelDB.DATA, sValues[1]);
                // enable and feedType are stored from strings; the INTEGER column affinity turns
                // numeric text such as "1" into an integer.
                cv.put(newsAppDBClasses.ChannelDB.ENABLE, sValues[2]);
                cv.put(newsAppDBClasses.ChannelDB.FEEDTYPE, sValues[3]);

                // insertOrThrow raises on a constraint failure instead of returning -1, so a bad
                // channel stops creation.
                db.insertOrThrow(Tables.CHANNEL, null, cv);
            } else {
                throw new IllegalArgumentException("Error en el formato de los canales en el XML");
            }
        }
        ta.recycle();

        // Añadimos el canal de "FAVORITOS"
        ContentValues cv = new ContentValues(3);
        // Inserted after every resource channel, so on a fresh table with three resource channels
        // its AUTOINCREMENT _id is 4.
        cv.put(newsAppDBClasses.ChannelDB.NAME, mContext.getResources().getString(R.string.favoriteTitle));
        cv.put(newsAppDBClasses.ChannelDB.DATA, "");
        cv.put(newsAppDBClasses.ChannelDB.ENABLE, "1");
        cv.put(newsAppDBClasses.ChannelDB.FEEDTYPE, "4");

        db.insertOrThrow(Tables.CHANNEL, null, cv);

    }

    /**
     * onUpgrade es llamada cuando se agrega una nueva versión de la base de datos la app.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema change happens here; existing tables and rows stay as they are.
        Log.d(LOG_TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
    }
}
