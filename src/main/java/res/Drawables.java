/*
 * Copies eight drawable resource ids from R into mutable public static ints, set at class
 * initialization; each is an id to resolve through a context, not a Drawable.
 */
package res;

// Drawable resource ids.
public class Drawables {
    public static int drawerShadow = com.zalledex.ringtone.R.drawable.drawer_shadow;
    public static int ringtoneIcon = com.zalledex.ringtone.R.drawable.ringtone_icon;
    public static int alarmIcon = com.zalledex.ringtone.R.drawable.alarm_icon;
    public static int notificationIcon = com.zalledex.ringtone.R.drawable.notification_icon;
    public static int musicIcon = com.zalledex.ringtone.R.drawable.music_icon;
    public static int playingAnimation = com.zalledex.ringtone.R.drawable.playing_animation;
    public static int swipeEditIcon = com.zalledex.ringtone.R.drawable.swipe_edit_icon;
    public static int play = com.zalledex.ringtone.R.drawable.play;
}
