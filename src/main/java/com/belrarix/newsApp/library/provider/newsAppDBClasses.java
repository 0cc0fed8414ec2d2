package com.belrarix.newsApp.library.provider;

import android.net.Uri;

import com.belrarix.newsApp.library.newsApp;

/**
 * Clases de definición del Esquema de la Base de Datos
 *
 */
public class newsAppDBClasses {

    // Autoridad del ContentProvider.
    private static final String CONTENT_AUTHORITY = newsApp.getInstance().getPackageName();
    // Uri base del ContentProvider para ser usada en derivadas.
    private static final Uri BASE_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * These path segments follow a base Uri whose authority is the package name. The provider
     * registers its UriMatcher with the same segments under getPackageName(). If one side is
     * renamed and the other is not, every Uri of that table goes unmatched.
     */
    public static final String PATH_CHANNEL = "channel";
    public static final String PATH_NEWSITEM = "newsItem";
    public static final String PATH_MEDIAITEM = "mediaItem";
    public static final String PATH_AGENDAITEM = "agendaItem";


    /**
     * Columnas de Channel (canales)
     */
    interface ChannelColumns {
        /**
         * Identificador del registro
         */
        String ID = "_id";
        /**
         * string Nombre del Channel
         */
        String NAME = "name";
        /**
         * integer Indicador de canal habilitado
         */
        String ENABLE = "enable";
        /**
         * integer Tipo de feed
         */
        String FEEDTYPE = "feedType";
        /**
         * string con los datos del canal
         */
        String DATA = "data";
    }

    /**
     * Columnas del esquema de NewsItem
     */
    interface NewsItemColumns {
        /**
         * Identificador del registro
         */
        String ID = "_id";
        /**
         * link to article
         */
        String LINK = "link";
         /**
         * xml - Block element from rss item
         */
        String XML = "xml";

        /**
         * title
         */
        String TITLE = "title";

        /**
         * descripción
         */
        String DESCRIPTION = "description";
        /**
         * author
         */
        String CREATOR = "creator";
         /**
         * link to img
         */
        String IMAGE = "image";

        /**
         * [integer] - Integer value of datetime
         */
        String PUBDATE = "pubdate";
        /**
         * Channel - Reference to channel id
         */
        String CHANNEL = "channel";
        /**
         * Orden del elemento
         */
        String ORDER = "orderNum";
        /**
         * Indicador de favorito
         */
        String FAVORITE = "favorite";

    }

    /**
     * Columnas del esquema de MediaItem
     */
    interface MediaItemColumns {
        /**
         * Identificador del registro
         */
        String ID = "_id";
        /**
         * link to file
         */
        String LINK = "link";
        /**
         * link to img
         */
        String IMAGE = "image";

        /**
         * [integer] - Integer value of datetime
         */
        String PUBDATE = "pubdate";
        /**
         * Channel - Reference to channel id
         */
        String CHANNEL = "channel";
        /**
         * Tipo de archivo
         */
        String TYPE = "type";

        /**
         * Formato de archivo
         */
        String FORMAT = "format";
        /**
         * Orden del elemento
         */
        String ORDER = "orderNum";
        /**
         * Indicador de favorito
         */
        String FAVORITE = "favorite";
    }



    /**
     * Columnas del esquema de AgendaItem
     */
    interface AgendaItemColumns {
        /**
         * Identificador del registro
         */
        String ID = "_id";
        /**
         * Title
         */
        String TITLE = "title";

        /**
         * startAt - Integer value of datetime
         */
        String STARTAT = "startAt";

        /**
         * Latitude
         */
        String LAT = "lat";

        /**
         * Longitude
         */
        String LON = "lon";

        /**
         * link to article
         */
        String LINK = "link";

        /**
         * HTML content string
         */
        String CONTENT = "content";

        /**
         * Channel - Reference to channel id
         */
        String CHANNEL = "channel";

    }

    /**
     * Clase de la Tabla de Canales
     */
    public static class ChannelDB implements ChannelColumns {

        // Ruta de acceso al ContentProvider
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_CHANNEL).build();
        // MimeTypes utilizados en esta entidad
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.channel";
        /**
         * The provider's getType returns CONTENT_TYPE for the collection Uri and CONTENT_ITEM_TYPE
         * for a Uri ending in an id.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.channel";

        /**
         * Devuelve el identificador (ID) de este registro en la base de datos (Entidad @CHANNEL)
         *
         * @param uri Uri del que se quiere obtener el identificador del registro
         * @return identificador del registro en la base de datos
         */
        public static String getChannelId(Uri uri) {
            // Returns the decoded last segment: "7" for .../channel/7, but "channel" for
            // CONTENT_URI itself. Only item Uris yield an id.
            return uri.getLastPathSegment();
        }

        /**
         * Crea un Uri para acceder al registro pasado por parámetro
         *
         * @param channelId identificador del registro
         * @return Uri para acceder al registro de la base de datos
         */
        public static Uri buildChannelUri(String channelId) {
            return CONTENT_URI.buildUpon().appendPath(channelId).build();
        }

    }

    /**
     * Clase de la Tabla de Noticias
     */
    public static class NewsItemDB implements NewsItemColumns {
        // Ruta de acceso al ContentProvider
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_NEWSITEM).build();
        // MimeTypes utilizados en esta entidad
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.newsitem";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.newsitem";

        /**
         * Devuelve el identificador (ID) de este registro en la base de datos (Entidad @NewsItem)
         *
         * @param uri Uri del que se quiere obtener el identificador del registro
         * @return identificador del registro en la base de datos
         */
        public static String getItemId(Uri uri) {
            // Same rule as getChannelId: passing the collection Uri yields "newsItem", not an id.
            return uri.getLastPathSegment();
        }

        /**
         * Crea un Uri para acceder al registro pasado por parámetro
         *
         * @param newsItemId identificador del registro
         * @return Uri para acceder al registro de la base de datos
         */
        public static Uri buildItemUri(String newsItemId) {
            return CONTENT_URI.buildUpon().appendPath(newsItemId).build();
        }

    }

    /**
     * Clase de la Tabla de Ficheros multimedia
     */
    public static class MediaItemDB implements MediaItemColumns {
        // Ruta de acceso al ContentProvider
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_MEDIAITEM).build();
        // MimeTypes utilizados en esta entidad
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.mediaitem";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.mediaitem";


        /**
         * Devuelve el identificador (ID) de este registro en la base de datos (Entidad @MediaItem)
         *
         * @param uri Uri del que se quiere obtener el identificador del registro
         * @return identificador del registro en la base de datos
         */
        public static String getItemId(Uri uri) {
            return uri.getLastPathSegment();
        }

        /**
         * Crea un Uri para acceder al registro pasado por parámetro
         *
         * @param mediaItemId identificador del registro
         * @return Uri para acceder al registro de la base de datos
         */
        public static Uri buildItemUri(String mediaItemId) {
            return newsAppDBClasses.MediaItemDB.CONTENT_URI.buildUpon().appendPath(mediaItemId).build();
        }
    }


    /**
     * Clase de la Tabla de Agenda
     */
    public static class AgendaItemDB implements AgendaItemColumns {
        // Ruta de acceso al ContentProvider
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_AGENDAITEM).build();
        // MimeTypes utilizados en esta entidad
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.agendaitem";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.agendaitem";

        /**
         * Devuelve el identificador (ID) de este registro en la base de datos (Entidad @AgendaItem)
         *
         * @param uri Uri del que se quiere obtener el identificador del registro
         * @return identificador del registro en la base de datos
         */
        public static String getItemId(Uri uri) {
            return uri.getLastPathSegment();
        }

        /**
         * Crea un Uri para acceder al registro pasado por parámetro
         *
         * @param agendaItemId identificador del registro
         * @return Uri para acceder al registro de la base de datos
         */
        public static Uri buildItemUri(String agendaItemId) {
            // Unlike channels, agenda ids are matched with "*", so any single segment builds a Uri
            // the provider accepts.
            return CONTENT_URI.buildUpon().appendPath(agendaItemId).build();
        }

    }

}
