/*
 * Draws an endless loading spinner. A pie arc keeps turning its start angle while its sweep grows
 * to a full circle and shrinks back, and a filled circle in the field colour is laid over it so
 * only an outer ring shows. Sizes and paints are computed in onDraw when the width changes, and
 * each draw advances the animation one step and calls invalidate to request the next frame.
 */
package com.sytenia.butterflies.live.wallpaper.customs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.sytenia.butterflies.live.wallpaper.R
import kotlin.math.min

class CircularBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val barPaint = Paint()
    private val fieldPaint = Paint()
    /**
     * 0 while the sweep grows and 1 while it shrinks.
     */
    private var animPhase = 0

    private var lastWidth = 0

    private var startAngle = 0
    private var sweepAngle = 0

    private var radius = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var innerRadius = 0f

    private var arcBounds = RectF()
    private var backRect = RectF()

    var withBackground = false
    var backRadius = 0f
    var barColor = R.color.darkButtons
    var fieldColor = R.color.mainBack
    var barWidth = 0.01f
    var circleScale = 1f

    init {
        // The current property values serve as defaults for any attribute that is not set.
        attrs?.let {
            val typed = context.obtainStyledAttributes(it, R.styleable.CircularBar)
            barColor = typed.getResourceId(R.styleable.CircularBar_barColor, barColor)
            fieldColor = typed.getResourceId(R.styleable.CircularBar_fieldColor, fieldColor)
            withBackground = typed.getBoolean(R.styleable.CircularBar_withBackground, withBackground)
            backRadius = typed.getFloat(R.styleable.CircularBar_backRadius, backRadius)
            barWidth = typed.getFloat(R.styleable.CircularBar_barWidth, barWidth)
            circleScale = typed.getFloat(R.styleable.CircularBar_circleScale, circleScale)
            typed.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (lastWidth != width) {
            lastWidth = width
            centerX = lastWidth * 0.5f
            centerY = height * 0.5f
            // The radius fits the shorter half-side, scaled by circleScale, and the ring is
            // barWidth × height thick. A 200 × 100 view with the defaults gives radius 50 and
            // inner radius 49.
            radius = min(centerX, centerY) * circleScale
            innerRadius = radius - barWidth * height

            arcBounds = RectF(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
            )

            backRect = RectF(0f, 0f, lastWidth.toFloat(), height.toFloat())

            barPaint.style = Paint.Style.FILL
            barPaint.isAntiAlias = true
            // Colours are resolved from their resource ids only here, so a later change to
            // barColor or fieldColor shows only after the next width change.
            barPaint.color = ResourcesCompat.getColor(resources, barColor, null)

            fieldPaint.style = Paint.Style.FILL
            fieldPaint.isAntiAlias = true
            fieldPaint.color = ResourcesCompat.getColor(resources, fieldColor, null)
        }

        if (lastWidth != 0) {
            // Phase 0 grows the arc to a full turn, phase 1 shrinks it back
            when (animPhase) {
                0 -> {
                    // Starting from sweep 0, phase 0 takes 120 frames to reach 360 while the start
                    // turns 240 degrees. Phase 1 then takes 120 frames to return to 0 while the
                    // start turns 480 degrees.
                    startAngle = (startAngle + 2) % 360
                    sweepAngle += 3
                    if ((sweepAngle % 360f) == 0f) {
                        animPhase += 1
                    }
                }
                1 -> {
                    startAngle = (startAngle + 4) % 360
                    sweepAngle -= 3
                    if ((sweepAngle % 360f) == 0f) {
                        animPhase -= 1
                    }
                }
            }

            if (withBackground) {
                // backRadius is a fraction of height, turned into pixels at each draw: 0.1 × 200 = 20.
                canvas.drawRoundRect(backRect, backRadius * backRect.height(), backRadius * backRect.height(), fieldPaint)
            }

            // With useCenter set to true this draws a filled wedge rather than a stroke.
            canvas.drawArc(arcBounds, startAngle.toFloat(), sweepAngle.toFloat(), true, barPaint)

            // Inner circle covers the pie so only a ring of the arc shows
            canvas.drawCircle(centerX, centerY, innerRadius, fieldPaint)

            // Requests another frame, so the animation keeps running as long as the view is drawn.
            invalidate()
        }
    }
}
