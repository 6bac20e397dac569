/*
 * Gives a ConstraintLayout a drawn background with corner radii, a stroke, a fill or gradient, and
 * separate pressed and selected looks. The constructor reads all of these from XML attributes once
 * and configures a ShapeHelper with them. The pressed and selected overrides then tell the helper
 * which state's drawable to apply. Every drawable switch dereferences shapeHelper, so it relies on
 * init having built the helper.
 */
package com.mq.kiddo.common.shape

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.mq.kiddo.common.R

/**
 * 圆角布局
 */
class ShapeConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var shapeHelper: ShapeHelper? = null

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Two attribute sets are read: this view's own styleable, and the shared ShapeView set
        // that holds the gradient orientation. Both are recycled once every value has been read.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ShapeConstraintLayout, defStyleAttr, 0)
        val gradientTypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ShapeView, defStyleAttr, 0)

        // Missing attributes default to 0. getDimensionPixelOffset truncates to whole pixels
        // before the value is converted to Float.
        val radius = typedArray.getDimensionPixelOffset(R.styleable.ShapeConstraintLayout_cl_radius, 0).toFloat()
        val topLeftRadius = typedArray.getDimensionPixelOffset(R.styleable.ShapeConstraintLayout_cl_radius_top_left, 0).toFloat()
        val topRightRadius = typedArray.getDimensionPixelOffset(R.styleable.ShapeConstraintLayout_cl_radius_top_right, 0).toFloat()
        val bottomRightRadius = typedArray.getDimensionPixelOffset(R.styleable.ShapeConstraintLayout_cl_radius_bottom_right, 0).toFloat()
        val bottomLeftRadius = typedArray.getDimensionPixelOffset(R.styleable.ShapeConstraintLayout_cl_radius_bottom_left, 0).toFloat()
        val solidColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_cl_solidColor, 0)
        val strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.ShapeConstraintLayout_cl_strokeWidth, 0)
        val strokeColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_cl_strokeColor, 0)
        val pressSolidColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_cl_pressSolidColor, 0)
        val selectedSolidColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_cl_selectedSolidColor, 0)
        val selectedStrokeColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_cl_selectedStrokeColor, 0)
        val startColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_cl_startColor, 0)
        val endColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_cl_endColor, 0)
        // The orientation is read only when both gradient colors are non-zero, otherwise it is 0.
        // A color of 0 (fully transparent) is therefore treated as unset.
        val orientation = if (startColor != 0 && endColor != 0) gradientTypedArray.getInt(R.styleable.ShapeView_gradientOrientation, 0) else 0
        typedArray.recycle()
        gradientTypedArray.recycle()

        // Each corner value appears twice in the array, in the order top-left, top-right,
        // bottom-right, bottom-left. The uniform radius is set after the array. The pressed
        // drawable is given stroke color 0 and the pressed fill. The final apply puts the normal
        // drawable in place as the starting background.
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
     * Deselecting always returns to the normal drawable, even if the view is still pressed.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) shapeHelper!!.setSelectedDrawable() else shapeHelper!!.setNormalDrawable()
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Pressed takes priority over selected. On release, a selected view goes back to its
        // selected drawable and any other view goes back to normal.
        when {
            pressed -> shapeHelper!!.setPressDrawable()
            isSelected -> shapeHelper!!.setSelectedDrawable()
            else -> shapeHelper!!.setNormalDrawable()
        }
    }
}
