/*
 * Copies seven layout resource ids from R into mutable public static ints, set at class
 * initialization; they are ids to pass to an inflater or setContentView, not views.
 */
package res;

// Layout resource ids.
public class Layouts {
    public static int musicPicker = com.zalledex.ringtone.R.layout.music_picker;
    public static int trackItem = com.zalledex.ringtone.R.layout.track_item;
    public static int contextHeader = com.zalledex.ringtone.R.layout.context_header;
    public static int contextHeaderDark = com.zalledex.ringtone.R.layout.context_header_dark;
    public static int rateDialog = com.zalledex.ringtone.R.layout.rate_dialog;
    public static int activityRingtoneList = com.zalledex.ringtone.R.layout.activity_ringtone_list;
    public static int ringtoneListItem = com.zalledex.ringtone.R.layout.ringtone_list_item;
}
