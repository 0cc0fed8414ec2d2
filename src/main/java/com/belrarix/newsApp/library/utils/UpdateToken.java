package com.belrarix.newsApp.library.utils;

/**
 * Tells channel views whether to reload their content and whether to open a news detail. Tokens
 * are built through the static factories.
 */
public class UpdateToken {

    protected boolean mNeedUpdate;
    protected boolean mDisplayDetail;
    /**
     * Holds a real, positive channel id or one of the negative sentinels FAVORITE and ALL.
     */
    protected int mChannelId;

    /**
     * Identifier for favorite channel (real channels are positive)
     */
    private static final int FAVORITE = -1;
    /**
     * Identifier for all channels (real channels and favorite channels).
     */
    private static final int ALL = -2;

    /**
     * Creates a token to update all news and highlights for all channels and favorites.
     *
     * @return An updateToken
     */
    public static UpdateToken updateAll() {
        UpdateToken res = new UpdateToken();

        res.mNeedUpdate = true;
        res.mDisplayDetail = false;
        res.mChannelId = ALL;

        return res;
    }

    /**
     * Token to update news and highlights for a specific channel.
     *
     * @param id Channel ID
     * @return An updateToken
     */
    public static UpdateToken updateChannel(int id) {
        UpdateToken res = new UpdateToken();

        res.mNeedUpdate = true;
        res.mDisplayDetail = false;
        res.mChannelId = id;

        return res;
    }

    /**
     * Creates a token to update all favorites.
     *
     * @return An updateToken
     */
    public static UpdateToken updateFavorites() {
        UpdateToken res = new UpdateToken();

        res.mNeedUpdate = true;
        res.mDisplayDetail = false;
        res.mChannelId = FAVORITE;

        return res;
    }

    /**
     * Creates a token to update favorites and display a detail.
     *
     * @return An UpdateToken
     */
    public static UpdateToken updateFavoritesWithDetail() {
        UpdateToken res = new UpdateToken();

        res.mNeedUpdate = true;
        res.mDisplayDetail = true;
        res.mChannelId = FAVORITE;

        return res;
    }

    /**
     * Generates a UpdateToken to view a news's detail from a news card.
     *
     * @param id Channel id. Can be real, thereby the channel to which contains the new card is displayed or
     *           'favorites' where all favorite cards are found.
     * @return A new UpdateToken
     */
    public static UpdateToken updateDetail(int id) {
        UpdateToken res = new UpdateToken();

        // A detail token never triggers a reload. It only answers needDisplayDetail.
        res.mNeedUpdate = false;
        res.mDisplayDetail = true;
        res.mChannelId = id;

        return res;
    }

    /**
     * ALL matches every channel. FAVORITE matches any view whose contentStyle is 4, whatever its
     * channelId. Otherwise the ids must be equal.
     */
    public boolean needUpdate(int channelId, int contentStyle) {
        boolean match = false;

        if (mNeedUpdate) {
            if (mChannelId == ALL) {
                match = true;
            } else if (mChannelId == FAVORITE) {
                if (contentStyle == 4) {
                    match = true;
                }
            } else if (mChannelId == channelId) {
                match = true;
            }
        }

        return match;
    }

    public boolean isDetailDisplayOperation() {
        return mDisplayDetail;
    }

    public boolean needDisplayDetail(int channelId) {
        // This is an exact id match, so a favorites detail token matches only a caller passing -1.
        return (mDisplayDetail && (mChannelId == channelId));
    }
}
