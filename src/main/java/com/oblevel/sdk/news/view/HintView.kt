/*
 * Shows a placeholder panel of an image, a message and an optional button, inflated into this
 * ConstraintLayout. Callers fill and reveal it through show. The button forwards its clicks to
 * whatever listener the latest show call passed.
 */
package com.oblevel.sdk.news.view

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.oblevel.sdk.news.R

class HintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val hintText: TextView
    private val button: TextView

    /**
     * Replaced on every show call; while null, button clicks do nothing.
     */
    private var onClickListener: View.OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.oblevel_sdk_hint_view_layout, this)
        imageView = findViewById(R.id.image)
        hintText = findViewById(R.id.hint)
        button = findViewById(R.id.button)
        // The field is read at click time, so a later show call changes which listener runs
        // without registering the click handler again.
        button.setOnClickListener {
            onClickListener?.onClick(it)
        }
    }

    fun show(@StringRes textResId: Int, @DrawableRes imageResId: Int, @StringRes buttonTextResId: Int?, listener: OnClickListener?) {
        this.onClickListener = listener
        imageView.setImageResource(imageResId)
        hintText.text = resources.getText(textResId)
        // A null button text hides the button entirely, leaving only the image and the message.
        if (buttonTextResId == null) {
            button.visibility = View.GONE
        } else {
            button.visibility = View.VISIBLE
            button.text = resources.getText(buttonTextResId)
        }
        // Reveals the panel itself as well as filling it.
        visibility = View.VISIBLE
    }

    /**
     * Preset for a network error, with a refresh button wired to the given listener.
     */
    fun showNetworkError(listener: OnClickListener) {
        show(R.string.oblevel_network_error, R.mipmap.oblevel_sdk_network_error, R.string.oblevel_refresh, listener)
    }
}
