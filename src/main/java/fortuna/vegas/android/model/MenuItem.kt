/*
 * Describes one menu entry by name, a visibility flag and a type string.
 */
package fortuna.vegas.android.model

class MenuItem(var name: String, var visibility: Boolean, var menuType: String)
