/*
 * Welcome guide that builds one full-screen page per guide image, shows the pages in a ViewPager,
 * and moves on to Main2Activity when the enter button on the last page is tapped. That tap also
 * stores a per-version flag in Preferences. Permission results are forwarded to EasyPermissions,
 * which calls back into the granted and denied handlers here.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.prilelor.R
import com.prilelor.ui.adapter.RollPagerAdapter
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.Logcat
import com.prilelor.utils.app.getAppVersionName
import com.prilelor.utils.app.getScreenWH
import com.prilelor.utils.data.Preferences
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/*
@property 引导页
*/
class WelcomeGuideActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    private var pageViews: ArrayList<View>? = null //要展示的引导页
    private val guideImages = intArrayOf(R.drawable.lead1, R.drawable.lead2, R.drawable.lead3)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_guide)
        //添加轮播图
        pageViews = ArrayList(guideImages.size)
        // map is used only for its side effect of adding each inflated page to pageViews, in the
        // same order as guideImages.
        guideImages
            .map { img ->
                val enterView = View.inflate(applicationContext, R.layout.layout_enter, null)
                val wh = getScreenWH()
                try {
                    // Each image is loaded at the full screen width and height, and a loading
                    // failure is only printed, so the page is still added without its image.
                    ImageLoader.with(this)
                        .overrideSize(wh[0], wh[1])
                        .loadResource(
                            img,
                            enterView.findViewById<ImageView>(R.id.image)
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                }
                val enterBtn = enterView?.findViewById<Button>(R.id.enter)
                // Only the page for lead3 shows the enter button, and INVISIBLE keeps the button's
                // layout space on the other pages.
                enterBtn?.visibility = if (img == R.drawable.lead3) View.VISIBLE else View.INVISIBLE
                enterBtn?.setOnClickListener {
                    startActivity(
                        Intent(
                            applicationContext,
                            Main2Activity::class.java
                        )
                    )
                    // The flag key includes the version name, so version "2.0" writes
                    // "openApp2.0", and a new version name gives a key that has not been set yet.
                    Preferences.instance.putBoolean2("openApp${getAppVersionName(applicationContext)}",true)
                    finish()
                }
                pageViews?.add(enterView)
            }

        //启动页的轮播图添加
        val viewPager: ViewPager = findViewById(R.id.fullscreen_content)
        // The adapter receives the same list that onDestroy later clears.
        viewPager.adapter = RollPagerAdapter(pageViews)
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the screen goes away the page list is emptied and then dropped, and the image
        // loader is asked to clear its memory.
        pageViews?.clear()
        try {
            ImageLoader.with(this).clearMemory(this)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {}
        pageViews = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions inspects the results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Some permissions have been granted
        Logcat.info("onPermissionsGranted -> perms = ${perms.toString()}")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Some permissions have been denied
        Logcat.info("onPermissionsDenied\r\nSplashActivity\r\n -> perms = ${perms.toString()}")
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
            // If any denied permission was permanently denied, a dialog pointing the user to the
            // app settings is shown. Otherwise nothing beyond the log happens.
            AppSettingsDialog.Builder(this).build().show()
    }
}
