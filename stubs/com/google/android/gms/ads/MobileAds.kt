// A stand-in for the Google Mobile Ads SDK: no ad service is reached here.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Here the callback runs at once.
     */
    fun initialize(context: Context, onInitializationComplete: () -> Unit) = onInitializationComplete()
}
