// A stand-in for the Google Mobile Ads SDK: an adaptive banner is the width asked for and a plain
// banner height, both in dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    companion object {
        private const val BANNER_HEIGHT = 50

        /**
         * The height is fixed at 50 dp here, unlike the SDK, which derives an adaptive height from
         * the width.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, BANNER_HEIGHT)
    }
}
