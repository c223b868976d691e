/*
 * Drawer that ignores touches while touchEnabled is false and the start drawer is closed, so
 * children get every event and no swipe opens it; with the drawer open, DrawerLayout handles them.
 */
package com.sytenia.butterflies.live.wallpaper.activities

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

class MyDrawerLayout(context: Context, attributeSet: AttributeSet) : DrawerLayout(context, attributeSet) {

    private var touchEnabled = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEnabled && !this.isDrawerOpen(GravityCompat.START))
            return false
        // An exception from the base intercept is swallowed and the event counted as intercepted.
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEnabled && !this.isDrawerOpen(GravityCompat.START))
            return false
        return super.onTouchEvent(ev)
    }
}
