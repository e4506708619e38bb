package res;

// Menu resource ids.
public class Menus {
    public static int musicPicker = com.zalledex.ringtone.R.menu.music_picker;
}
