/*
 * Top-of-stack helpers over a popup list; both return null on an empty list instead of throwing.
 */
package app.maps

import android.widget.PopupWindow

/**
 * The open popups are kept as a stack in AppSettings.popupWindows: the last one is on top.
 */
fun currentPopup(popups: List<PopupWindow?>): PopupWindow? = popups.lastOrNull()

fun popCurrentPopup(popups: MutableList<PopupWindow?>): PopupWindow? = popups.removeLastOrNull()
