package com.belrarix.newsApp.library.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 *
 * NewsApp content provider.
 *
 */
public class newsAppProvider extends ContentProvider {
    private static final String TAG = "newsApp_Provider";
    private static final boolean LOGV = false;

    private static final int CHANNEL = 100;
    private static final int CHANNEL_ID = 101;
    private static final int NEWSITEM = 200;
    private static final int NEWSITEM_ID = 201;
    private static final int MEDIAITEM = 300;
    private static final int MEDIAITEM_ID = 301;
    private static final int AGENDAITEM = 400;
    private static final int AGENDAITEM_ID = 401;

    // Autoridad del sistema utilizada para la creación de las URIs del ContentProvider
    public static String CONTENT_AUTHORITY;

    // UriMatcher para identificar el tipo de Uri recibida.
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // Helper de la Base de Datos.
    private newsAppDatabase mOpenHelper;

    /**
     * Inicializa el ContentProvider
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new newsAppDatabase(getContext());

        // The authority is the package name, the same value newsAppDBClasses uses to build its
        // Uris. The matcher only recognises Uris whose authority equals it.
        CONTENT_AUTHORITY=getContext().getPackageName();

        // Se añaden las UriMatchs para cada tipo de consulta soportada
        // 'channel': Acceso a todos los registros de Channel
        // 'channel/#': Acceso a un registro concreto de Channel
        sUriMatcher.addURI(CONTENT_AUTHORITY, newsAppDBClasses.PATH_CHANNEL, CHANNEL);
        // Channel ids use "#", which matches digits only; the other tables use "*", which matches
        // any single segment. So channel/abc is NO_MATCH, while newsItem/abc reaches its table and
        // finds no row.
        sUriMatcher.addURI(CONTENT_AUTHORITY, newsAppDBClasses.PATH_CHANNEL + "/#", CHANNEL_ID);
        // 'newsItem': Acceso a todos los registros de NewsItem
        // 'newsItem/*': Acceso a un registro concreto de NewsItem
        sUriMatcher.addURI(CONTENT_AUTHORITY, newsAppDBClasses.PATH_NEWSITEM, NEWSITEM);
        sUriMatcher.addURI(CONTENT_AUTHORITY, newsAppDBClasses.PATH_NEWSITEM + "/*", NEWSITEM_ID);
        // 'mediaItem': Acceso a todos los registros de MediaItem
        // 'mediaItem/*': Acceso a un registro concreto de MediaItem
        sUriMatcher.addURI(CONTENT_AUTHORITY, newsAppDBClasses.PATH_MEDIAITEM, MEDIAITEM);
        sUriMatcher.addURI(CONTENT_AUTHORITY, newsAppDBClasses.PATH_MEDIAITEM + "/*", MEDIAITEM_ID);

        // 'agendaItem': Acceso a todos los registros de AgendaItem
        // 'agendaItem/*': Acceso a un registro concreto de AgendaItem
        sUriMatcher.addURI(CONTENT_AUTHORITY, newsAppDBClasses.PATH_AGENDAITEM, AGENDAITEM);
        sUriMatcher.addURI(CONTENT_AUTHORITY, newsAppDBClasses.PATH_AGENDAITEM + "/*", AGENDAITEM_ID);

        return true;
    }

    /**
     * Devuelve los MimeTypes soportados según sea el tipo de query.
     */
    @Override
    public String getType(Uri uri) {
        // Only the eight registered patterns have a type; any other Uri throws instead of
        // returning null.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case NEWSITEM: {
                return newsAppDBClasses.NewsItemDB.CONTENT_TYPE;
            }
            case NEWSITEM_ID: {
                return newsAppDBClasses.NewsItemDB.CONTENT_ITEM_TYPE;
            }
            case MEDIAITEM: {
                return newsAppDBClasses.MediaItemDB.CONTENT_TYPE;
            }
            case MEDIAITEM_ID:{
                return newsAppDBClasses.MediaItemDB.CONTENT_ITEM_TYPE;
            }
            case AGENDAITEM: {
                return newsAppDBClasses.AgendaItemDB.CONTENT_TYPE;
            }
            case AGENDAITEM_ID: {
                return newsAppDBClasses.AgendaItemDB.CONTENT_ITEM_TYPE;
            }
            case CHANNEL: {
                return newsAppDBClasses.ChannelDB.CONTENT_TYPE;
            }
            case CHANNEL_ID: {
                return newsAppDBClasses.ChannelDB.CONTENT_ITEM_TYPE;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Realiza una query sobre la Base de Datos
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final UriArgs args = getUriMatchArguments(uri, selection, selectionArgs);
        if (args.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        // Se realiza la consulta con la instancia de lectura del Helper
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final Cursor c = db.query(args.table, projection, args.selection, args.selectionArgs, null, null, sortOrder);
        // Lets the returned cursor observe changes notified on this Uri.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Realiza un insert sobre la Base de Datos
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriArgs args = getUriMatchArguments(uri, null, null);
        if (args.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        Uri resultUri;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        long result = 0;
        try {
            // REPLACE deletes any row that conflicts on a unique column, in this schema only _id,
            // and then inserts the new row. If the insert throws, the error is logged and thrown
            // on, so no Uri is returned for a row that was not stored.
            result = db.insertWithOnConflict(args.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(TAG, "Error en insert: " + e.getMessage());
            throw e;
        }

        // Inserting through an item Uri ignores its id segment. Example: inserting via newsItem/5
        // when the new row gets 12 returns .../newsItem/12.
        switch (args.uriMatch) {
            case NEWSITEM:
                resultUri=newsAppDBClasses.NewsItemDB.buildItemUri(String.valueOf(result));
                break;
            case NEWSITEM_ID: {
                resultUri=newsAppDBClasses.NewsItemDB.buildItemUri(String.valueOf(result));
            }
            break;
            case MEDIAITEM:
                resultUri=newsAppDBClasses.MediaItemDB.buildItemUri(String.valueOf(result));
                break;
            case MEDIAITEM_ID: {
                resultUri=newsAppDBClasses.MediaItemDB.buildItemUri(String.valueOf(result));
            }
            break;
            case AGENDAITEM:
                resultUri=newsAppDBClasses.AgendaItemDB.buildItemUri(String.valueOf(result));
                break;
            case AGENDAITEM_ID: {
                resultUri=newsAppDBClasses.AgendaItemDB.buildItemUri(String.valueOf(result));
            }
            break;
            case CHANNEL:
                resultUri=newsAppDBClasses.ChannelDB.buildChannelUri(String.valueOf(result));
                break;
            case CHANNEL_ID: {
                resultUri=newsAppDBClasses.ChannelDB.buildChannelUri(String.valueOf(result));
            }
            break;

            default: {
                throw new UnsupportedOperationException("Unknown table for uri: " + uri);
            }
        }
        return resultUri;
    }

    /**
     * Actualiza la Base de Datos
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final UriArgs args = getUriMatchArguments(uri, selection, selectionArgs);
        if (args.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Returns the number of rows changed. With an id Uri this is at most one, since _id is the
        // primary key.
        return db.update(args.table, values, args.selection, args.selectionArgs);
    }

    /**
     * Borra el registro de la Base de Datos
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final UriArgs args = getUriMatchArguments(uri, selection, selectionArgs);
        if (args.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.delete(args.table, args.selection, args.selectionArgs);
    }

    /**
     * Aplica el array de operaciones pasadas a la base de datos.
     *
     * ApplyBatch variante que se sobrecarga para aplicar todas las ContentProviderOperation y
     * capturar posibles errores provocados por datos duplicados.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // One transaction spans all operations. Writes made on this thread through this helper's
        // database run inside it.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                try {
                    // A constraint failure is logged and the loop continues. results[i] stays
                    // null, and the other operations are still committed. Any other exception
                    // leaves the loop without setTransactionSuccessful, so the finally block rolls
                    // the whole batch back.
                    results[i] = operations.get(i).apply(this, results, i);
                } catch (SQLiteConstraintException e) {
                    Log.e("Provider", e.getMessage(), e);
                    e.printStackTrace();
                }

            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clase para facilitar la obtención del tipo de query que se está realizando
     */
    private class UriArgs {
        public int uriMatch;                // URI match
        public String table;                // Table
        public String selection;            // Query
        public String[] selectionArgs;        // Query args
    }

    /**
     * Asigna los valores correspondientes según sea el tipo de query a realizar
     */
    private UriArgs getUriMatchArguments(Uri uri, String selection, String[] selectionArgs) {
        UriArgs res = new UriArgs();

        res.uriMatch = sUriMatcher.match(uri);
        res.selection = selection;
        res.selectionArgs = selectionArgs;

        // An unmatched Uri hits no case, so table stays null and uriMatch is UriMatcher.NO_MATCH.
        // Every caller checks for the null table and throws UnsupportedOperationException.
        switch (res.uriMatch) {
            // Queries Channel
            case CHANNEL:
                res.table = newsAppDatabase.Tables.CHANNEL;
                break;
            case CHANNEL_ID:
                res.table = newsAppDatabase.Tables.CHANNEL;
                res.selection = newsAppDBClasses.ChannelDB.ID + "=?";
                // For item Uris the caller's selection and selectionArgs are discarded and
                // replaced by _id=? with the last path segment. Extra filters therefore cannot be
                // combined with an id Uri.
                res.selectionArgs = new String[]{newsAppDBClasses.ChannelDB.getChannelId(uri)};
                break;
            // Queries NewsItem
            case NEWSITEM:
                res.table = newsAppDatabase.Tables.NEWSITEM;
                break;
            case NEWSITEM_ID:
                res.table = newsAppDatabase.Tables.NEWSITEM;
                res.selection = newsAppDBClasses.NewsItemDB.ID + "=?";
                res.selectionArgs = new String[]{newsAppDBClasses.NewsItemDB.getItemId(uri)};
                break;
            // Queries MediaItem
            case MEDIAITEM:
                res.table = newsAppDatabase.Tables.MEDIAITEM;
                break;
            case MEDIAITEM_ID:
                res.table = newsAppDatabase.Tables.MEDIAITEM;
                res.selection = newsAppDBClasses.MediaItemDB.ID + "=?";
                res.selectionArgs = new String[]{newsAppDBClasses.MediaItemDB.getItemId(uri)};
                break;
            // Queries AgendaItem
            case AGENDAITEM:
                res.table = newsAppDatabase.Tables.AGENDAITEM;
                break;
            case AGENDAITEM_ID:
                res.table = newsAppDatabase.Tables.AGENDAITEM;
                res.selection = newsAppDBClasses.AgendaItemDB.ID + "=?";
                res.selectionArgs = new String[]{newsAppDBClasses.AgendaItemDB.getItemId(uri)};
                break;
        }
        return res;
    }

}
