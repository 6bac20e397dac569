/*
 * Wraps a dialog's root view and caches child lookups by id, so repeated setters on the same id
 * call findViewById only once. Each setter resolves its view through getView and then applies one
 * property. The radio helpers check the view's actual type and do nothing on a mismatch.
 */
package com.mq.kiddo.common.dialog

import android.util.SparseArray
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

import org.jetbrains.annotations.Contract

class ViewHolder(private val convertView: View) {

    /**
     * Keyed by view id and filled lazily by getView; entries are never removed, so cached views
     * live as long as the holder.
     */
    private val views: SparseArray<View> = SparseArray()

    companion object {

        @Contract("_ -> new")
        fun create(view: View): ViewHolder {
            return ViewHolder(view)
        }
    }

    /**
     * 通过viewId获取控件
     *
     * @param viewId
     * @return
     */
    fun <T : View> getView(@IdRes viewId: Int): T {
        var view = views.get(viewId)
        // A null from findViewById is stored as well, but get returns null for it, so an id
        // missing from the layout is looked up again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId)
            views.put(viewId, view)
        }
        // The cast is unchecked: the caller's T must match the real view class, otherwise a
        // ClassCastException appears where the result is used as T.
        return view as T
    }

    /**
     * 设置控件是否可见
     *
     * @param viewId
     * @param visible
     */
    fun setVisible(@IdRes viewId: Int, visible: Boolean) {
        // false maps to GONE, not INVISIBLE, so the hidden view also gives up its layout space.
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置文本
     *
     * @param viewId
     * @param text
     */
    fun setText(@IdRes viewId: Int, text: String?) {
        getView<TextView>(viewId).text = text
    }

    /**
     * 设置文本
     *
     * @param viewId
     * @param textId
     */
    fun setText(@IdRes viewId: Int, @StringRes textId: Int) {
        getView<TextView>(viewId).setText(textId)
    }

    /**
     * 设置文字颜色
     *
     * @param viewId
     * @param colorId
     */
    fun setTextColor(@IdRes viewId: Int, @ColorInt colorId: Int) {
        // This expects an already resolved color int, not a color resource id, unlike the color
        // values CustomDialog takes.
        getView<TextView>(viewId).setTextColor(colorId)
    }

    /**
     * 设置点击事件
     *
     * @param viewId
     * @param clickListener
     */
    fun setOnClickListener(@IdRes viewId: Int, clickListener: View.OnClickListener?) {
        getView<View>(viewId).setOnClickListener(clickListener)
    }

    /**
     * 设置背景
     *
     * @param viewId
     * @param resId
     */
    fun setBackgroundResource(@IdRes viewId: Int, @DrawableRes resId: Int) {
        getView<View>(viewId).setBackgroundResource(resId)
    }

    /**
     * 设置背景
     *
     * @param viewId
     * @param colorId
     */
    fun setBackgroundColor(@IdRes viewId: Int, @ColorInt colorId: Int) {
        // Like setTextColor, this takes a resolved color int; passing a resource id would be read
        // as a color value.
        getView<View>(viewId).setBackgroundColor(colorId)
    }


    /**
     * 设置状态
     * @param viewId
     * @param listener
     */
    fun setOnCheckedChangeListener(@IdRes viewId: Int, listener: RadioGroup.OnCheckedChangeListener?) {
        val view = getView<View>(viewId)
        // The call is ignored without error when the id belongs to anything other than a
        // RadioGroup.
        if (view is RadioGroup) {
            view.setOnCheckedChangeListener(listener)
        }
    }

    fun checked(@IdRes viewId: Int, checked: Boolean) {
        val view = getView<View>(viewId)
        // The call is ignored without error when the view is not a RadioButton; setting isChecked
        // fires the parent group's change listener.
        if (view is RadioButton) {
            view.isChecked = checked
        }
    }
}
