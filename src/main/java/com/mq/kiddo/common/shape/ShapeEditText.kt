/*
 * Gives an EditText a drawn background with one corner radius, a stroke, and a fill or gradient,
 * read from XML attributes. The background is set up only once, at construction. There are no
 * pressed or selected drawables, so the background does not change with those states.
 */
package com.mq.kiddo.common.shape

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.mq.kiddo.common.R

/**
 * 圆角EditText
 */
class ShapeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var shapeHelper: ShapeHelper? = null

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Reads this view's own styleable and the shared ShapeView set for the gradient
        // orientation, then recycles both.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ShapeEditText, defStyleAttr, 0)
        val gradientTypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ShapeView, defStyleAttr, 0)

        // Unlike the layout variants, the radius stays an Int here and goes to the Int overload of
        // setRadius; unset values default to 0.
        val radius = typedArray.getDimensionPixelOffset(R.styleable.ShapeEditText_et_radius, 0)
        val solidColor = typedArray.getColor(R.styleable.ShapeEditText_et_solidColor, 0)
        val strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.ShapeEditText_et_strokeWidth, 0)
        val strokeColor = typedArray.getColor(R.styleable.ShapeEditText_et_strokeColor, 0)
        val startColor = typedArray.getColor(R.styleable.ShapeEditText_et_startColor, 0)
        val endColor = typedArray.getColor(R.styleable.ShapeEditText_et_endColor, 0)
        // The orientation is read only when both gradient colors are non-zero, so a transparent
        // start or end color turns off the orientation lookup.
        val orientation = if (startColor != 0 && endColor != 0) gradientTypedArray.getInt(R.styleable.ShapeView_gradientOrientation, 0) else 0
        typedArray.recycle()
        gradientTypedArray.recycle()

        // The normal drawable is built and then applied at once inside apply, which makes it the
        // initial background.
        shapeHelper = ShapeHelper(this)
            .setRadius(radius)
            .setStrokeWidth(strokeWidth)
            .setNormalDrawable(strokeColor, solidColor, startColor, endColor, orientation)
            .apply {
                setNormalDrawable()
            }
    }
}
