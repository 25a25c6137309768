/*
 * Plots a list of floats as joined segments. Assigning points redraws the view, and onDraw spreads
 * the points evenly across the width and scales them from the baseline at the bottom to the
 * maximum at the top.
 */
package com.bralalin.solarapp.View

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/** Draws [points] as a line across the view, from zero (or the lowest point) up to the highest. */
class LineGraphView(context: Context) : View(context) {
    var points: List<Float> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0xF5, 0x7C, 0x00)
        strokeWidth = 4f
    }

    override fun onDraw(canvas: Canvas) {
        // With fewer than two points there is no segment to draw, and min() on an empty list would
        // throw.
        if (points.size < 2) return
        val low = minOf(0f, points.min())
        // A zero span falls back to 1 to avoid dividing by zero. For [2, 5, 3], low is 0 and span
        // is 5, so the value 5 lands at y 0, the top.
        val span = (points.max() - low).takeIf { it > 0f } ?: 1f
        val step = width.toFloat() / (points.size - 1)
        fun y(value: Float) = height - (value - low) / span * height
        for (i in 1 until points.size) {
            canvas.drawLine((i - 1) * step, y(points[i - 1]), i * step, y(points[i]), paint)
        }
    }
}
