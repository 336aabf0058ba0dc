/*
 * Shows the user's current province, city and school, lets them pick new ones, and sends the
 * chosen school id to the presenter. onCreate asks the presenter for the user's school, and
 * setView fills both text fields and both ids from that answer. New choices arrive through
 * setArea, setCityId and setSchool, or through onActivityResult. A city must be chosen before the
 * school popup opens, and choosing a city clears the school. The back icon runs onAuthorSubmitted,
 * which copies the school text shown on screen into the current user and the stored user before
 * finishing.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.model.dto.SchoolUser
import com.prilelor.ui.contract.AuthorCantract
import com.prilelor.ui.presenter.AuthorPresenter
import com.prilelor.ui.widget.AreaPopupWindow
import com.prilelor.ui.widget.SchoolPopupWindow
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.getResString
import org.tormevel.base.annotation.Layout
import org.tormevel.track.annotation.TrackClick

@SuppressLint("NonConstantResourceId")
@Layout(R.layout.activity_author)
class AuthorActivity : BaseMvpActivity1<AuthorCantract.View, AuthorPresenter>(),
    AuthorCantract.View {


    /**
     * Both popups are built in onCreate, and clickArea and clickSchool use them without checks.
     */
    lateinit var areaPopupWindow: AreaPopupWindow
    lateinit var schoolPopupWindow: SchoolPopupWindow

    /**
     * An empty string means nothing is selected; clickSchool and clickSure test for it.
     */
    var selectedSchoolId = ""
    var selectedCityId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(getResString(R.string.author_school))
        presenter.getUserSchool()
        // The back icon goes through onAuthorSubmitted rather than plain finish, so the school
        // text on screen is saved before the activity closes.
        findViewById<ImageView>(R.id.activity_author_back).setOnClickListener {
            onAuthorSubmitted()
        }
        areaPopupWindow = AreaPopupWindow(this)
        schoolPopupWindow = SchoolPopupWindow(this)
    }

    @TrackClick(eventName = "选择省市", location = "学校认证", value = R.id.areaSelect)
    private fun clickArea(view: View) {
        areaPopupWindow.showPopup(this, mContentView)
    }

    @TrackClick(eventName = "选择学校", location = "学校认证", value = R.id.schoolSelect)
    private fun clickSchool(view: View) {
        // The school popup is fed by a city id, so without one it shows a toast and does not open.
        if (TextUtils.isEmpty(selectedCityId)) {
            Toast.makeText(AppApplication.INSTANCE, R.string.select_erea, Toast.LENGTH_SHORT)
                .show()
            return
        }
        Logcat.d("AuthorActivity --> cityId = $selectedCityId")
        // The city id is set before showPopup so the popup uses the current city.
        schoolPopupWindow.setCityId(selectedCityId)
        schoolPopupWindow.showPopup(this, mContentView)
    }

    @TrackClick(eventName = "确定", location = "学校认证", value = R.id.sure)
    private fun clickSure(view: View) {
        if (TextUtils.isEmpty(selectedSchoolId)) {
            Toast.makeText(AppApplication.INSTANCE, R.string.select_school, Toast.LENGTH_SHORT)
                .show()
            return
        }
        presenter.updateSchool(selectedSchoolId)
    }

    fun setArea(area: String) {
        findViewById<TextView>(R.id.mAreaText).text = area
    }

    /**
     * A new city drops the old school, whose id was picked for the previous city.
     */
    fun setCityId(cityId: String) {
        selectedCityId = cityId
        clearSchool()
    }

    fun clearSchool() {
        findViewById<TextView>(R.id.mSchoolText).text = ""
        this.selectedSchoolId = ""
    }

    fun setSchool(schoolId: String, area: String) {
        this.selectedSchoolId = schoolId
        findViewById<TextView>(R.id.mSchoolText).text = area
    }

    override fun onAuthorSubmitted() {
        // The saved value is the displayed text, not selectedSchoolId, so after clearSchool it
        // saves an empty school name.
        val str = findViewById<TextView>(R.id.mSchoolText)?.text.toString()
        Constants.CURRENT_USER?.school = str
        // getUser() reads a fresh copy, so the stored user is saved back with the new school.
        Preferences.getInstance().run { saveUser(user.also { it.school = str }) }
        finish()
    }

    override fun setView(data: SchoolUser?) {
        findViewById<TextView>(R.id.mAreaText)?.let {
            it.text =
                String.format("%s%s", data?.provinceName.orEmpty(), data?.cityName.orEmpty())
        }
        findViewById<TextView>(R.id.mSchoolText)?.let {
            it.text = data?.schoolName.orEmpty()
        }
        // A null data, schoolId or cityId leaves the ids empty.
        selectedSchoolId = data?.schoolId.orEmpty()
        selectedCityId = data?.cityId.orEmpty()
    }

    /**
     * Request code 223 sets the area text and city id and clears the school; 239 sets the school
     * text and id. The !! on the extras throws if the result lacks cityId or schoolId.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 223) {
                findViewById<TextView>(R.id.mAreaText)!!.text = data.getStringExtra("area")
                this.selectedCityId = data.getStringExtra("cityId")!!
                clearSchool()
            } else if (requestCode == 239) {
                findViewById<TextView>(R.id.mSchoolText)!!.text = data.getStringExtra("area")
                this.selectedSchoolId = data.getStringExtra("schoolId")!!
            }
        }
    }
}
