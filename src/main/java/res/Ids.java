/*
 * Copies thirty-eight view and menu item ids from R into mutable public static ints assigned at
 * class initialization. The fields are not final, so they are not constant expressions and cannot
 * be switch case labels; compare them with if chains instead.
 */
package res;

// View and menu item ids.
public class Ids {
    /**
     * Each value equals its R.id counterpart once the class has loaded, so findViewById with it
     * finds the same view as with R.id directly.
     */
    public static int toolbar = com.zalledex.ringtone.R.id.toolbar;
    public static int drawerLayout = com.zalledex.ringtone.R.id.drawerLayout;
    public static int navigationView = com.zalledex.ringtone.R.id.navigationView;
    public static int loadingText = com.zalledex.ringtone.R.id.loadingText;
    public static int loadingProgress = com.zalledex.ringtone.R.id.loadingProgress;
    public static int emptyText = com.zalledex.ringtone.R.id.emptyText;
    public static int trackList = com.zalledex.ringtone.R.id.trackList;
    public static int adContainer = com.zalledex.ringtone.R.id.adContainer;
    public static int contextTitle = com.zalledex.ringtone.R.id.contextTitle;
    public static int rateImage = com.zalledex.ringtone.R.id.rateImage;
    public static int trackDuration = com.zalledex.ringtone.R.id.trackDuration;
    /**
     * The test host reads each list row's title, artist and duration texts through trackTitle,
     * trackArtist and trackDuration.
     */
    public static int trackTitle = com.zalledex.ringtone.R.id.trackTitle;
    public static int trackArtist = com.zalledex.ringtone.R.id.trackArtist;
    public static int trackIcon = com.zalledex.ringtone.R.id.trackIcon;
    public static int trackMenu = com.zalledex.ringtone.R.id.trackMenu;
    public static int actionSearch = com.zalledex.ringtone.R.id.actionSearch;
    public static int actionAbout = com.zalledex.ringtone.R.id.actionAbout;
    public static int actionRecord = com.zalledex.ringtone.R.id.actionRecord;
    public static int actionSettings = com.zalledex.ringtone.R.id.actionSettings;
    public static int actionFileBrowser = com.zalledex.ringtone.R.id.actionFileBrowser;
    public static int actionRate = com.zalledex.ringtone.R.id.actionRate;
    public static int actionContacts = com.zalledex.ringtone.R.id.actionContacts;
    public static int actionScanMusic = com.zalledex.ringtone.R.id.actionScanMusic;
    public static int actionHideFolders = com.zalledex.ringtone.R.id.actionHideFolders;
    public static int actionShowFolders = com.zalledex.ringtone.R.id.actionShowFolders;
    public static int actionRemoveAds = com.zalledex.ringtone.R.id.actionRemoveAds;
    public static int actionDownload = com.zalledex.ringtone.R.id.actionDownload;
    public static int sortTitle = com.zalledex.ringtone.R.id.sortTitle;
    public static int sortAlbum = com.zalledex.ringtone.R.id.sortAlbum;
    public static int sortCustom = com.zalledex.ringtone.R.id.sortCustom;
    public static int sortDuration = com.zalledex.ringtone.R.id.sortDuration;
    /**
     * container, recyclerView, duration and title copy their own R.id entries, separate from
     * trackList, trackDuration and trackTitle, so a lookup with one name does not find a view
     * tagged with another.
     */
    public static int container = com.zalledex.ringtone.R.id.container;
    public static int recyclerView = com.zalledex.ringtone.R.id.recyclerView;
    public static int duration = com.zalledex.ringtone.R.id.duration;
    public static int title = com.zalledex.ringtone.R.id.title;
    public static int author = com.zalledex.ringtone.R.id.author;
    public static int playIcon = com.zalledex.ringtone.R.id.playIcon;
    public static int moreButton = com.zalledex.ringtone.R.id.moreButton;
}
