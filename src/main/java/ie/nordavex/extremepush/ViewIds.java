/*
 * Holds the resource ids of the image, title, text, icon and two arrow views in the carousel
 * layout. Each field is public and not final, so an id can be redirected at runtime.
 */
package ie.nordavex.extremepush;

import fortuna.vegas.android.cp.R;

/**
 * The views of the carousel layout (LayoutIds.carouselNotification).
 */
public class ViewIds {
    public static int carouselImage = R.id.push_carousel_image;
    public static int carouselTitle = R.id.push_carousel_title;
    public static int carouselText = R.id.push_carousel_text;
    public static int carouselIcon = R.id.push_carousel_icon;
    public static int carouselLeftButton = R.id.push_carousel_left;
    public static int carouselRightButton = R.id.push_carousel_right;
}
