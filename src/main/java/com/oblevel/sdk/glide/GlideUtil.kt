/*
 * Wraps Glide so one call loads an image into an ImageView or fetches a Bitmap. The load overloads
 * tie the request to a Fragment's or Context's lifecycle, center-crop the image and show the
 * placeholder until it arrives. download instead asks for a square Bitmap, skips both the memory
 * and disk caches, and reports the outcome through a callback instead of a view.
 */
package com.oblevel.sdk.glide

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideUtil {

    /**
     * placeholderId is shown while the image loads.
     */
    fun load(fragment: Fragment, url: String, @DrawableRes placeholderId: Int, imageView: ImageView) {
        Glide.with(fragment)
            .load(url)
            .centerCrop()
            .centerCrop()
            .placeholder(placeholderId)
            .into(imageView)
    }

    /**
     * Same as the URL overload, but the Int goes through Glide's resource-id load, so the image
     * comes from the app's resources instead of a URL.
     */
    fun load(fragment: Fragment, resId: Int, @DrawableRes placeholderId: Int, imageView: ImageView) {
        Glide.with(fragment)
            .load(resId)
            .centerCrop()
            .centerCrop()
            .placeholder(placeholderId)
            .into(imageView)
    }

    fun load(context: Context, url: String, @DrawableRes placeholderId: Int, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .centerCrop()
            .placeholder(placeholderId)
            .into(imageView)
    }


    /**
     * listener gets the Bitmap sized iconSize by iconSize on success, or null on failure; the
     * future that submit returns is dropped, so the callback is the only way to get the result.
     */
    fun download(activity: Activity, imageUrl: String, iconSize: Int, listener: (resource: Bitmap?) -> Unit) {
        Glide.with(activity).asBitmap().load(imageUrl)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(iconSize, iconSize)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?,
                    target: Target<Bitmap>?, isFirstResource: Boolean
                ): Boolean {
                    listener(null)
                    // Returning false lets Glide go on with its normal handling of the failure.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    listener(resource)
                    return false
                }
            }).submit(iconSize, iconSize)
    }
}
