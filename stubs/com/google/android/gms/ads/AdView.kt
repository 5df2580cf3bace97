// A stand-in for the Google Mobile Ads SDK: once loadAd is called, a plain grey box of the ad size
// shows where the banner would be. No network and no ad.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId: String? = null

    private var adSize: AdSize? = null
    private var loaded = false

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(adRequest: AdRequest) {
        loaded = true
        setBackgroundColor(Color.LTGRAY)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSize?.takeIf { loaded }
        val density = resources.displayMetrics.density
        setMeasuredDimension(((size?.width ?: 0) * density).toInt(), ((size?.height ?: 0) * density).toInt())
    }
}
