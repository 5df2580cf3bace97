package jp.ralroria.ncl.clipboard

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.ralroria.ncl.clipboard.util.ClipBoardService

class MainActivity : AppCompatActivity() {

    private lateinit var navController: NavController

    private lateinit var mAdView: AdView

    private lateinit var adContainerView: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        navController = findNavController(R.id.nav_host_fragment)
        // Only these two IDs count as top-level, so no Up arrow is shown on them; any other
        // destination gets one.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.navigation_history, R.id.navigation_like
            )
        )
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        //広告
        MobileAds.initialize(this@MainActivity) {}
        adContainerView = findViewById(R.id.container)
        mAdView = AdView(this@MainActivity)
        mAdView.adUnitId = getString(R.string.adUnitId)
        // The size must be set before loadAd; the AdView cannot load a request without one.
        mAdView.setAdSize(getAdSize())
        // Create an ad request.
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest)
        adContainerView.addView(mAdView)

        // Started unconditionally on every onCreate, so rotation or recreation sends the service
        // another start request.
        startService(Intent(this@MainActivity, ClipBoardService::class.java))
    }

    override fun onSupportNavigateUp(): Boolean {
        // Passing no drawer means Up only pops the back stack and never opens a drawer.
        return NavigationUI.navigateUp(navController, null as DrawerLayout?)
    }

    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        val display = this.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        // The container reports width 0 until it has been laid out, which is always the case when
        // this runs from onCreate.
        var adWidthPixels = adContainerView.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = widthPixels
        }
        // Converts physical pixels to dp, the unit the adaptive banner API expects, e.g. 1080 px
        // at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
}
