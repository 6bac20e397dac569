/*
 * Holds the corner radii, stroke and colours of a shape view and turns them into a
 * GradientDrawable background for its normal, pressed or selected state. The chained setters only
 * store values; nothing is drawn until one of the argument-less set...Drawable methods builds a
 * fresh drawable and puts it on the view. Only the normal state can be a gradient; the pressed and
 * selected states use a single fill colour.
 */
package com.mq.kiddo.common.shape

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Builds the rounded, stroked (or gradient) backgrounds of the Shape* views for their normal,
 * pressed and selected states.
 */
class ShapeHelper(private val view: View) {

    private val radii = FloatArray(8)
    private var strokeWidth = 0
    var strokeColor = 0
        private set
    private var solidColor = 0
    private var startColor = 0
    private var endColor = 0
    private var orientation = 0
    private var pressStrokeColor = 0
    private var pressSolidColor = 0
    private var selectedStrokeColor = 0
    private var selectedSolidColor = 0

    /**
     * The array follows GradientDrawable's corner order, an x and a y radius for top-left,
     * top-right, bottom-right and bottom-left; an array longer than eight makes copyInto throw,
     * and a shorter one leaves the remaining corners as they were.
     */
    fun setRadius(radius: FloatArray) = apply { radius.copyInto(radii) }

    /** A zero radius keeps the per-corner radii. */
    fun setRadius(radius: Float) = apply { if (radius > 0) radii.fill(radius) }

    fun setRadius(radius: Int) = setRadius(radius.toFloat())

    fun setStrokeWidth(width: Int) = apply { strokeWidth = width }

    fun setNormalDrawable(strokeColor: Int, solidColor: Int, startColor: Int, endColor: Int, orientation: Int) = apply {
        this.startColor = startColor
        this.endColor = endColor
        this.orientation = orientation
        setNormalDrawable(strokeColor, solidColor)
    }

    fun setNormalDrawable(strokeColor: Int, solidColor: Int) = apply {
        this.strokeColor = strokeColor
        this.solidColor = solidColor
    }

    fun setPressDrawable(strokeColor: Int, solidColor: Int) = apply {
        pressStrokeColor = strokeColor
        pressSolidColor = solidColor
    }

    fun setSelectedDrawable(strokeColor: Int, solidColor: Int) = apply {
        selectedStrokeColor = strokeColor
        selectedSolidColor = solidColor
    }

    fun setNormalDrawable() {
        view.background = build(strokeColor, solidColor, true)
    }

    /** A state with no colour of its own looks like the normal state. */
    fun setPressDrawable() {
        view.background = if (pressSolidColor == 0 && pressStrokeColor == 0) build(strokeColor, solidColor, true)
        else build(pressStrokeColor, pressSolidColor, false)
    }

    fun setSelectedDrawable() {
        view.background = if (selectedSolidColor == 0 && selectedStrokeColor == 0) build(strokeColor, solidColor, true)
        else build(selectedStrokeColor, selectedSolidColor, false)
    }

    private fun build(stroke: Int, solid: Int, gradient: Boolean): GradientDrawable {
        val drawable = GradientDrawable()
        // Each drawable gets its own copy, so a later setRadius changes only drawables built after
        // it.
        drawable.cornerRadii = radii.copyOf()
        // A colour of 0 counts as unset: a gradient needs both ends non-zero, so a fully
        // transparent end colour gives a plain fill instead.
        if (gradient && startColor != 0 && endColor != 0) {
            drawable.orientation = if (orientation == 1) GradientDrawable.Orientation.TOP_BOTTOM
            else GradientDrawable.Orientation.LEFT_RIGHT
            drawable.colors = intArrayOf(startColor, endColor)
        } else {
            drawable.setColor(solid)
        }
        // With a stroke width of zero the stroke colour is ignored.
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, stroke)
        return drawable
    }
}
