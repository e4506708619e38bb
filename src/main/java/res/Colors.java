/*
 * Copies seven color resource ids from R into mutable public static ints; each is an id to resolve
 * through a context's getColor, not a color value.
 */
package res;

// Color resource ids.
public class Colors {
    public static int ringtoneBackground = com.zalledex.ringtone.R.color.ringtoneBackground;
    public static int alarmBackground = com.zalledex.ringtone.R.color.alarmBackground;
    public static int notificationBackground = com.zalledex.ringtone.R.color.notificationBackground;
    public static int musicBackground = com.zalledex.ringtone.R.color.musicBackground;
    public static int darkIconTint = com.zalledex.ringtone.R.color.darkIconTint;
    public static int playingTint = com.zalledex.ringtone.R.color.playingTint;
    public static int iconTint = com.zalledex.ringtone.R.color.iconTint;
}
