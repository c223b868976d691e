/*
 * Unit tests of the app's custom views, inflated through the view bindings with the app theme and
 * driven by raw MotionEvents. A view is laid out at 1000x200 once and drawn again for each frame.
 * Animations such as knob slides and ripples move forward only as frames are drawn, so the tests
 * count draws to reach their ends. Each test records what the view's listeners report: moved and
 * released bar values, toggles, clicks and ripple ends. The tests then check when these listeners
 * fire and when touches are refused.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import app.ui.binding.ButterfliesDetailsDialogBinding
import app.ui.binding.FlowersDialogBinding
import app.ui.binding.PetalsDialogBinding
import app.ui.binding.RateAppDialogBinding
import com.sytenia.butterflies.live.wallpaper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CustomViewsTest {
    /**
     * Views are inflated with AppTheme applied, so theme attributes in their layouts resolve as
     * they do in the app.
     */
    private val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

    private fun View.frame() {
        // Lays out only a view that has no size yet, so an explicit layout, such as the star's
        // 500-wide one, is not undone by later frames.
        if (width == 0) {
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 200)
        }
        draw(Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888)))
    }

    private fun View.touch(action: Int, x: Float, y: Float) {
        val e = MotionEvent.obtain(0L, 0L, action, x, y, 0)
        // The event goes to the view's own onTouchEvent, skipping any parent, and is recycled
        // after the call.
        onTouchEvent(e)
        e.recycle()
    }

    private fun View.tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
    }

    @Test
    fun spaceBarMapsTouchToItsRangeAndReportsOnRelease() {
        val bar = FlowersDialogBinding.inflate(inflater).scrollBar
        // With the 10..50 range over the 1000-wide bar, x = 250 gives 10 + 0.25 × 40 = 20. The
        // down reports 20 as a move, and the move past the end reports 50.
        bar.mapValues(floatArrayOf(10f, 50f))
        val moved = mutableListOf<Float>()
        val released = mutableListOf<Float>()
        bar.setMoveListener { moved += it }
        bar.setValueListener { released += it }
        bar.frame()

        // the bar spans the whole width: a quarter of it is a quarter of the range
        bar.touch(MotionEvent.ACTION_DOWN, 250f, 150f)
        assertTrue(released.isEmpty())
        bar.touch(MotionEvent.ACTION_MOVE, 2000f, 150f) // past the end: clamped to the maximum
        assertEquals(listOf(20f, 50f), moved)
        bar.touch(MotionEvent.ACTION_UP, 2000f, 150f)
        assertEquals(listOf(50f), released)

        // a drag must start on the bar's lower part; above it the value stays
        bar.touch(MotionEvent.ACTION_DOWN, 250f, 10f)
        bar.touch(MotionEvent.ACTION_UP, 250f, 10f)
        assertEquals(listOf(50f, 50f), released)
    }

    @Test
    fun spaceBarReportsItsInitialValueAndACancelEndsTheDrag() {
        val bar = FlowersDialogBinding.inflate(inflater).scrollBar
        bar.mapValues(floatArrayOf(10f, 50f))
        // Without a drag, the first release reports this initial value as the bar's value.
        bar.setInitialValue(30f)
        val released = mutableListOf<Float>()
        bar.setValueListener { released += it }
        bar.frame()

        bar.tap(250f, 10f) // above the bar: the shown initial value stays
        assertEquals(listOf(30f), released)

        bar.touch(MotionEvent.ACTION_DOWN, 250f, 150f)
        // The down at x = 250 moves the value to 20, and the cancel reports it. The later tap at x
        // = 750 would mean 40 if it dragged, but because it starts above the bar it reports 20
        // again.
        bar.touch(MotionEvent.ACTION_CANCEL, 250f, 150f)
        bar.tap(750f, 10f) // a new touch above the bar drags nothing
        assertEquals(listOf(30f, 20f, 20f), released)
    }

    @Test
    fun spaceBarWithCheckCancelEndsTheDrag() {
        val bar = ButterfliesDetailsDialogBinding.inflate(inflater).sizeBar
        // With the range 0..100, the down at x = 900 gives one move report; after the cancel, the
        // down above the bar adds none.
        bar.mapMinMax(floatArrayOf(0f, 100f))
        val moved = mutableListOf<Float>()
        bar.setMoveListener { moved += it }
        bar.frame()

        bar.touch(MotionEvent.ACTION_DOWN, 900f, 150f)
        bar.touch(MotionEvent.ACTION_CANCEL, 900f, 150f)
        bar.touch(MotionEvent.ACTION_DOWN, 500f, 10f) // above the bar
        assertEquals(1, moved.size)
    }

    @Test
    fun checkBoxTogglesOnlyOnAPressOnTheSwitchAndRefusesWhileTheKnobMoves() {
        val box = PetalsDialogBinding.inflate(inflater).petalsCheck
        var toggles = 0
        box.setToggleListener { toggles++ }
        box.frame()
        assertFalse(box.checked)

        // x = 990 is the switch end of the 1000-wide row and x = 10 is the text end; only the
        // switch end toggles.
        box.tap(990f, 100f)
        assertTrue(box.checked)
        assertEquals(1, toggles)

        box.tap(990f, 100f) // the knob is still sliding
        assertEquals(1, toggles)

        // A hundred frames let the knob's slide finish, so the next tap is accepted.
        repeat(100) { box.frame() }
        box.tap(990f, 100f)
        assertFalse(box.checked)
        assertEquals(2, toggles)

        box.tap(10f, 100f) // on the text, not the switch
        assertEquals(2, toggles)

        repeat(100) { box.frame() }
        box.touch(MotionEvent.ACTION_DOWN, 990f, 100f)
        // This press and the next one each have either the down or the up off the switch, so
        // neither toggles: both must land on the switch.
        box.touch(MotionEvent.ACTION_UP, 10f, 100f) // lifted off the switch
        box.touch(MotionEvent.ACTION_DOWN, 10f, 100f)
        box.touch(MotionEvent.ACTION_UP, 990f, 100f)
        assertEquals(2, toggles)

        box.touch(MotionEvent.ACTION_DOWN, 990f, 100f)
        // A cancel ends the press, so the following up on the switch, which comes after a down on
        // the text, does not toggle.
        box.touch(MotionEvent.ACTION_CANCEL, 990f, 100f)
        box.touch(MotionEvent.ACTION_DOWN, 10f, 100f)
        box.touch(MotionEvent.ACTION_UP, 990f, 100f)
        assertEquals(2, toggles)
        assertFalse(box.checked)
    }

    @Test
    fun rippleEndsAndCallsBackOnce() {
        val button = PetalsDialogBinding.inflate(inflater).exitButton
        var clicks = 0
        var ends = 0
        button.setListener(object : ImageButtonView.ImageButtonListener {
            override fun onClick() {
                // Starting the ripple from onClick means the second tap comes while it is running
                // and is refused.
                clicks++
                button.startRipple()
            }

            override fun onRippleFinished() {
                ends++
            }
        })
        button.frame()
        button.tap(500f, 100f)
        assertEquals(1, clicks)
        assertTrue(button.isRippleActive())

        button.tap(500f, 100f) // refused while the ripple runs
        assertEquals(1, clicks)

        // Thirty frames run the ripple to its end; onRippleFinished fires once, not on every frame
        // after that.
        repeat(30) { button.frame() }
        assertEquals(1, ends)
        assertFalse(button.isRippleActive())
    }

    @Test
    fun starKeepsItsTintWhenResized() {
        val star = RateAppDialogBinding.inflate(inflater).star1
        star.frame()
        star.updateTint(R.color.rateUsActive)
        star.frame()

        // The view already has a width, so frame() keeps this 500-wide layout instead of going
        // back to 1000.
        star.layout(0, 0, 500, 200) // a new width builds a new drawable
        star.frame()
        // the tint is kept by the platform drawable inside the compat one
        val icon = ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(star, "vectorDrawable"), "mDelegateDrawable")
        val tint = ReflectionHelpers.getField<ColorStateList?>(ReflectionHelpers.getField<Any>(icon, "mVectorState"), "mTint")
        assertEquals(ContextCompat.getColor(star.context, R.color.rateUsActive), tint?.defaultColor)
    }

    @Test
    fun vectorWithShadowDrawsAShadowTurnedOnAfterItsFirstDraw() {
        // There are no assertions: the test passes if drawing without a shadow and then with one
        // both finish without throwing.
        val icon = VectorWithShadow(inflater.context)
        icon.iconRes = R.drawable.ic_star
        icon.useShadow = false
        icon.frame()

        icon.useShadow = true
        icon.frame()
    }

    @Test
    fun genericViewWithoutTextStaysOffAfterItsSwitchOffRipple() {
        // useShadow is set through XML attributes, the way a layout would, and no text attribute
        // is given, so the text is empty.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.useShadow, "false").build()
        val button = GenericView(inflater.context, attrs)
        assertEquals("", button.text)
        var ends = 0
        button.setListener(object : GenericView.GenericViewListener {
            override fun onClick() {}

            override fun onRippleFinished(state: Boolean) {
                ends++
            }
        })
        button.frame()

        // Turning the view off runs a ripple; after 30 frames it must have reported its end once
        // and be left inactive.
        button.setStateOff(true)
        repeat(30) { button.frame() }
        assertEquals(1, ends)
        assertFalse(button.active)
    }
}
