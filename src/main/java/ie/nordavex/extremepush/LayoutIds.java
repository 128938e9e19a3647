/*
 * Holds the resource id of the carousel push layout. The field is public and not final, so code
 * can point it at another layout.
 */
package ie.nordavex.extremepush;

import fortuna.vegas.android.cp.R;

/**
 * The layout of a carousel push's expanded view.
 */
public class LayoutIds {
    public static int carouselNotification = R.layout.push_carousel;
}
