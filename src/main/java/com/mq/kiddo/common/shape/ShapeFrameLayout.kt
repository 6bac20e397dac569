/*
 * Gives a FrameLayout a drawn background with per-corner or uniform radii, a stroke, a fill or
 * gradient, and pressed and selected looks. The constructor reads these from XML attributes into a
 * ShapeHelper. setPressed and setSelected switch the helper between its state drawables.
 * setSolidColor lets code change the normal fill later, and every one of these calls dereferences
 * shapeHelper after init has built it.
 */
package com.mq.kiddo.common.shape

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mq.kiddo.common.R

/**
 * 圆角FrameLayout
 */
class ShapeFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var shapeHelper: ShapeHelper? = null

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Two attribute sets are read, this layout's own and the shared ShapeView set for the
        // gradient orientation, and both are recycled after reading.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ShapeFrameLayout, defStyleAttr, 0)
        val gradientTypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ShapeView, defStyleAttr, 0)

        // Unset attributes default to 0, and dimensions are truncated to whole pixels before being
        // converted to Float.
        val radius = typedArray.getDimensionPixelOffset(R.styleable.ShapeFrameLayout_fl_radius, 0).toFloat()
        val topLeftRadius = typedArray.getDimensionPixelOffset(R.styleable.ShapeFrameLayout_fl_radius_top_left, 0).toFloat()
        val topRightRadius = typedArray.getDimensionPixelOffset(R.styleable.ShapeFrameLayout_fl_radius_top_right, 0).toFloat()
        val bottomRightRadius = typedArray.getDimensionPixelOffset(R.styleable.ShapeFrameLayout_fl_radius_bottom_right, 0).toFloat()
        val bottomLeftRadius = typedArray.getDimensionPixelOffset(R.styleable.ShapeFrameLayout_fl_radius_bottom_left, 0).toFloat()
        val solidColor = typedArray.getColor(R.styleable.ShapeFrameLayout_fl_solidColor, 0)
        val strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.ShapeFrameLayout_fl_strokeWidth, 0)
        val strokeColor = typedArray.getColor(R.styleable.ShapeFrameLayout_fl_strokeColor, 0)
        val pressSolidColor = typedArray.getColor(R.styleable.ShapeFrameLayout_fl_pressSolidColor, 0)
        val selectedSolidColor = typedArray.getColor(R.styleable.ShapeFrameLayout_fl_selectedSolidColor, 0)
        val selectedStrokeColor = typedArray.getColor(R.styleable.ShapeFrameLayout_fl_selectedStrokeColor, 0)
        val startColor = typedArray.getColor(R.styleable.ShapeFrameLayout_fl_startColor, 0)
        val endColor = typedArray.getColor(R.styleable.ShapeFrameLayout_fl_endColor, 0)
        // The orientation is looked up only if both gradient colors are non-zero, otherwise it
        // stays 0.
        val orientation = if (startColor != 0 && endColor != 0) gradientTypedArray.getInt(R.styleable.ShapeView_gradientOrientation, 0) else 0
        typedArray.recycle()
        gradientTypedArray.recycle()

        // The corner array holds each value twice, for top-left, top-right, bottom-right and
        // bottom-left, and the uniform radius is set after it. The pressed drawable uses stroke
        // color 0 with the pressed fill. apply sets the normal drawable as the first background.
        shapeHelper = ShapeHelper(this)
            .setRadius(floatArrayOf(topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius))
            .setRadius(radius)
            .setStrokeWidth(strokeWidth)
            .setNormalDrawable(strokeColor, solidColor, startColor, endColor, orientation)
            .setPressDrawable(0, pressSolidColor)
            .setSelectedDrawable(selectedStrokeColor, selectedSolidColor)
            .apply {
                setNormalDrawable()
            }
    }


    /**
     * Selecting shows the selected drawable and deselecting shows the normal one, whatever the
     * pressed state is.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) shapeHelper!!.setSelectedDrawable() else shapeHelper!!.setNormalDrawable()
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Pressed wins over selected. For example, releasing a selected view restores its selected
        // drawable, not the normal one.
        when {
            pressed -> shapeHelper!!.setPressDrawable()
            isSelected -> shapeHelper!!.setSelectedDrawable()
            else -> shapeHelper!!.setNormalDrawable()
        }
    }

    /**
     * Keeps the helper's current stroke color and passes the new fill color to the two-argument
     * setNormalDrawable.
     */
    fun setSolidColor(color: Int) {
        shapeHelper!!.setNormalDrawable(shapeHelper!!.strokeColor, color)
    }
}
