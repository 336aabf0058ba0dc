/*
 * Lets the user choose their school and saves it to their profile. On start, getUserSchool fills
 * the area and school labels and the cityId and schoolId fields from the server. Picking an area
 * (request 223) resets the school, and picking a school (request 239) needs a city first.
 * clickSure sends the chosen schoolId as a profile change. On success it updates and persists the
 * cached current user, then closes the screen.
 */
package com.prilelor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.Dto
import com.prilelor.dto.SchoolUser
import com.prilelor.dto.UserChangeProfileBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.getStringRes
import com.prilelor.utils.showToast

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick

import rx.Observable

@Layout(R.layout.activity_author)
class AuthorActivity : AppActivity() {
    /**
     * An empty string means nothing has been chosen yet; clickSchool checks cityId and clickSure
     * checks schoolId.
     */
    private var cityId = ""
    private var schoolId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(getStringRes(R.string.author_school))
        getUserSchool()
    }

    @TrackClick(eventName = "确定", location = "学校认证", value = R.id.mSchoolSureBtn)
    private fun clickSure(view: View) {
        if (TextUtils.isEmpty(schoolId))
            return showToast(R.string.select_school)
        val bean = UserChangeProfileBean()
        bean.userId = Preferences.getInstance().userId
        // The profile update is a generic name/value pair; here the field name is "schoolId" and
        // the value is the selected id.
        bean.modifyName = "schoolId"
        bean.modifyValue = schoolId
        (requestHttp(
            HttpApiService::class.java, "userChangeProfile", arrayOf<Class<*>>(
                UserChangeProfileBean::class.java
            ), arrayOf<Any>(bean)
        ) as Observable<HttpResult<Dto>>)
            .subscribe(object :
                HttpResultCall<HttpResult<Dto>>(applicationContext, mProgressDialog) {
                override fun onCompleted(t: HttpResult<Dto>?) {
                    // "1000" is the success code; comparing through t?.code means a null result is
                    // treated as a failure.
                    if ("1000" == t?.code) {
                        finish()
                        showToast(R.string.author_success)
                        // The local cached user is changed only after the server accepted the
                        // change, and it is then saved so the stored copy matches.
                        Constants.CURRENT_USER!!.schoolId = schoolId.toInt()
                        Preferences.getInstance().saveUser(Constants.CURRENT_USER)
                    } else
                        showToast(R.string.author_falure)
                }
            })
    }

    @TrackClick(eventName = "选择省市", location = "学校认证", value = R.id.mAreaLayout)
    private fun clickArea(view: View) {
        // Request code 223 is matched in onActivityResult to read the chosen area and cityId.
        startActivityForResult(
            Intent(
                this,
                AreaActivity::class.java
            ), 223
        )
    }

    @TrackClick(eventName = "选择学校", location = "学校认证", value = R.id.mSchoolLayout)
    private fun clickSchool(view: View) {
        // The school list is filtered by the city passed as the "cityId" extra, so a city must be
        // chosen first.
        if (TextUtils.isEmpty(cityId))
            return showToast(R.string.select_erea)
        startActivityForResult(
            Intent(
                this,
                SchoolListActivity::class.java
            ).putExtra("cityId", cityId), 239
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers, or results without data, leave the current selection unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 223) {
                findViewById<TextView>(R.id.mAreaText)
                    .text = data.getStringExtra("area")
                cityId = data.getStringExtra("cityId")
                // Changing the area clears the school, because the previous school was chosen for
                // a different city and must be picked again.
                findViewById<TextView>(R.id.mSchoolText).text = ""
                schoolId = ""
            } else if (requestCode == 239) {
                // The school picker returns the school's display name under the "area" key as
                // well.
                findViewById<TextView>(R.id.mSchoolText)
                    .text = data.getStringExtra("area")
                schoolId = data.getStringExtra("schoolId")
            }
        }
    }

    /**
     * Loads the user's current school so the screen opens pre-filled; "product\$school" escapes
     * the dollar sign so the method name contains a literal "$".
     */
    private fun getUserSchool() {
        (HttpManage.request(
            HttpApiService::class.java,
            "product\$school",
            arrayOf<Class<*>>(
                String::class.java
            ),
            arrayOf<Any>(Preferences.getInstance().userId)
        ) as Observable<HttpResult<SchoolUser>>).subscribe(object :
            HttpResultCall<HttpResult<SchoolUser>>(this@AuthorActivity) {
            override fun onCompleted(httpResult: HttpResult<SchoolUser>?) {
                if ("1000" == httpResult?.code) {
                    findViewById<TextView>(R.id.mAreaText)
                        .text =
                            "${httpResult?.data?.provinceName}${httpResult?.data?.cityName}"
                    findViewById<TextView>(R.id.mSchoolText)
                        .text = httpResult?.data?.schoolName

                    // Keeping the server's ids lets the user confirm or pick a school without
                    // re-selecting the area.
                    schoolId = httpResult?.data?.schoolId!!
                    cityId = httpResult?.data?.cityId!!
                }

            }
        })
    }
}
