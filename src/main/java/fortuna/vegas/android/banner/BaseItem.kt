/*
 * Empty abstract base type; CarouselItem extends it, so items can share one common type.
 */
package fortuna.vegas.android.banner

abstract class BaseItem {
}
