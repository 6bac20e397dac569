/*
 * A text view whose background is built from XML attributes through ShapeHelper: radius, stroke,
 * fill or a two-colour gradient for the normal look, and a separate stroke and fill for the
 * selected look. It reads two attribute sets, its own and the shared ShapeView set for the
 * gradient direction, and redraws its background whenever its selected state changes.
 */
package com.mq.kiddo.common.shape

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.mq.kiddo.common.R

/**
 * 圆角TextView: like ShapeConstraintLayout, with a normal and a selected look.
 */
class ShapeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var shapeHelper: ShapeHelper? = null

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ShapeTextView, defStyleAttr, 0)
        val gradientTypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ShapeView, defStyleAttr, 0)
        val startColor = typedArray.getColor(R.styleable.ShapeTextView_tv_startColor, 0)
        val endColor = typedArray.getColor(R.styleable.ShapeTextView_tv_endColor, 0)
        // The direction is read only when both gradient colours are set; without them no gradient
        // is drawn, so 0 is enough.
        val orientation = if (startColor != 0 && endColor != 0) gradientTypedArray.getInt(R.styleable.ShapeView_gradientOrientation, 0) else 0
        // Without shape attributes (a ShapeTextView built in code) the view keeps its own background.
        if (attrs != null) {
            shapeHelper = ShapeHelper(this)
                .setRadius(typedArray.getDimensionPixelOffset(R.styleable.ShapeTextView_tv_radius, 0))
                .setStrokeWidth(typedArray.getDimensionPixelOffset(R.styleable.ShapeTextView_tv_strokeWidth, 0))
                .setNormalDrawable(
                    typedArray.getColor(R.styleable.ShapeTextView_tv_strokeColor, 0),
                    typedArray.getColor(R.styleable.ShapeTextView_tv_solidColor, 0), startColor, endColor, orientation
                )
                .setSelectedDrawable(
                    typedArray.getColor(R.styleable.ShapeTextView_tv_selectedStrokeColor, 0),
                    typedArray.getColor(R.styleable.ShapeTextView_tv_selectedSolidColor, 0)
                )
                .apply { setNormalDrawable() }
        }
        // Both typed arrays are recycled even when no helper was built.
        typedArray.recycle()
        gradientTypedArray.recycle()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // shapeHelper is null for a view built without attributes, so then a change of selection
        // leaves the background alone.
        shapeHelper?.apply { if (selected) setSelectedDrawable() else setNormalDrawable() }
    }
}
