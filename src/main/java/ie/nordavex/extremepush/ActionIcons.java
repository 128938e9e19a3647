package ie.nordavex.extremepush;

/**
 * The icon of a notification's action buttons.
 */
public class ActionIcons {
    public static int defaultIcon = android.R.drawable.ic_menu_send;
}
