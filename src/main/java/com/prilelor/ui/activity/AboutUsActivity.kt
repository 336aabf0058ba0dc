/*
 * Shows the about screen: a version label in a custom font from assets, company text fetched by
 * the presenter, and a logo long-press that shows the stored coordinates in a dialog. onCreate
 * asks the presenter for the content, which comes back through setContent.
 */
package com.prilelor.ui.activity

import android.graphics.Typeface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.prilelor.R
import com.prilelor.ui.contract.AboutUsCantract
import com.prilelor.ui.presenter.AboutUsPresenter
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.app.getVersionName
import org.tormevel.base.annotation.Layout

@Layout(R.layout.activity_about_us)
class AboutUsActivity : BaseMvpActivity1<AboutUsCantract.View, AboutUsPresenter>(), AboutUsCantract.View {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(resources.getString(R.string.about_title))
        // The font is loaded again on every onCreate, and createFromAsset throws if the file is
        // not in assets.
        val typeFace = Typeface.createFromAsset(assets, "DINCond-Bold.otf")
        findViewById<TextView>(R.id.version).typeface = typeFace
        findViewById<TextView>(R.id.version).text = "v:${getVersionName(applicationContext)}"
        findViewById<ImageView>(R.id.logo).setOnLongClickListener {
            AlertDialog.Builder(this).setMessage("longitude = ${LocationUtil.longitude},latitude = ${LocationUtil.latitude}")
                .setPositiveButton("sure", DialogDismissListener).create().show()
            // Returning false leaves the long click unconsumed.
            false
        }
        presenter.getContent()
    }

    override fun setContent(data: String) {
        findViewById<TextView>(R.id.content_company)?.text = data
    }
}
