/*
 * Copies thirty-nine string resource ids from R into mutable public static ints assigned at class
 * initialization. Each value is an id, not text: getString or getText on a context turns it into
 * the localized string. The fields are not final, so they cannot be switch case labels.
 */
package res;

// String resource ids.
public class Strings {
    public static int alarmSet = com.zalledex.ringtone.R.string.alarmSet;
    /**
     * The two ad unit entries are string resource ids like the rest, so the unit text comes only
     * from getString, not from this int.
     */
    public static int bannerAdUnitId = com.zalledex.ringtone.R.string.bannerAdUnitId;
    public static int cancel = com.zalledex.ringtone.R.string.cancel;
    public static int delete = com.zalledex.ringtone.R.string.delete;
    public static int deleteFailed = com.zalledex.ringtone.R.string.deleteFailed;
    public static int drawerOpen = com.zalledex.ringtone.R.string.drawerOpen;
    public static int drawerClose = com.zalledex.ringtone.R.string.drawerClose;
    /**
     * Format arguments go through getString with the id and the arguments, as EditTagActivity does
     * with R.string.tagInfo.
     */
    public static int durationFormat = com.zalledex.ringtone.R.string.durationFormat;
    public static int errorTitle = com.zalledex.ringtone.R.string.errorTitle;
    public static int interstitialAdUnitId = com.zalledex.ringtone.R.string.interstitialAdUnitId;
    public static int menuEdit = com.zalledex.ringtone.R.string.menuEdit;
    public static int menuPlay = com.zalledex.ringtone.R.string.menuPlay;
    public static int menuShare = com.zalledex.ringtone.R.string.menuShare;
    public static int menuSetRingtone = com.zalledex.ringtone.R.string.menuSetRingtone;
    public static int menuSetNotification = com.zalledex.ringtone.R.string.menuSetNotification;
    public static int menuSetAlarm = com.zalledex.ringtone.R.string.menuSetAlarm;
    public static int menuAssignContact = com.zalledex.ringtone.R.string.menuAssignContact;
    public static int menuDelete = com.zalledex.ringtone.R.string.menuDelete;
    public static int menuAdvanced = com.zalledex.ringtone.R.string.menuAdvanced;
    public static int menuInfo = com.zalledex.ringtone.R.string.menuInfo;
    public static int menuSendToAuthor = com.zalledex.ringtone.R.string.menuSendToAuthor;
    /**
     * noSdcard, sdcardReadOnly and sdcardShared are three distinct ids, each resolved on its own.
     */
    public static int noSdcard = com.zalledex.ringtone.R.string.noSdcard;
    public static int noTracks = com.zalledex.ringtone.R.string.noTracks;
    public static int notificationSet = com.zalledex.ringtone.R.string.notificationSet;
    public static int ok = com.zalledex.ringtone.R.string.ok;
    public static int permissionMessage = com.zalledex.ringtone.R.string.permissionMessage;
    public static int permissionTitle = com.zalledex.ringtone.R.string.permissionTitle;
    public static int rateTitle = com.zalledex.ringtone.R.string.rateTitle;
    public static int rateNow = com.zalledex.ringtone.R.string.rateNow;
    public static int rateLater = com.zalledex.ringtone.R.string.rateLater;
    public static int rateNever = com.zalledex.ringtone.R.string.rateNever;
    public static int ringtoneListTitle = com.zalledex.ringtone.R.string.ringtoneListTitle;
    public static int ringtoneSet = com.zalledex.ringtone.R.string.ringtoneSet;
    public static int sdcardReadOnly = com.zalledex.ringtone.R.string.sdcardReadOnly;
    public static int sdcardShared = com.zalledex.ringtone.R.string.sdcardShared;
    public static int shareTitle = com.zalledex.ringtone.R.string.shareTitle;
    public static int shareBody = com.zalledex.ringtone.R.string.shareBody;
    public static int unknownArtist = com.zalledex.ringtone.R.string.unknownArtist;
    public static int unknownAlbum = com.zalledex.ringtone.R.string.unknownAlbum;
}
