/*
 * Groups menu items under a numeric id; the list starts empty and is mutable.
 */
package fortuna.vegas.android.model

class MenuGroup {
    var id: Int = 0
    var menu: MutableList<MenuItem> = mutableListOf()
}
