/*
 * Shows the "mine" profile screen: a header with the avatar, nickname and school, plus a list of
 * entries that open other screens. setData sizes the header once from the screen width. Each
 * onResume then fills the header either from Constants.CURRENT_USER or with logged-out
 * placeholders. For a logged-in user, updateUserInfo first shows the unverified label, and
 * loadSchoolUser replaces it asynchronously with the school name. Entries that need an account
 * send a logged-out user to LoginActivity instead. The share entry opens a bottom menu that
 * reports its outcome with a toast.
 */
package com.prilelor.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.ui.activity.AgreementActivity
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.AuthorActivity
import com.prilelor.ui.activity.FAQActivity
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.activity.MessageActivity
import com.prilelor.ui.activity.NewsCollectionActivity
import com.prilelor.ui.activity.UserDetailsActivity
import com.prilelor.ui.activity.UserSettingActivity
import com.prilelor.constants.Constants
import com.prilelor.model.dto.SchoolUser
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.ui.activity.share.ShareResultCall
import com.prilelor.utils.getColorById
import com.prilelor.utils.getStringFormatted
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.app.getScreenWH
import com.prilelor.utils.data.Preferences
import com.prilelor.ui.widget.BottomShareMenu

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import org.tormevel.track.fragment.TrackFragment

import rx.Observable

@Layout(R.layout.fragment_mine)
class MineFragment : TrackFragment(){
	
	@ViewIn(R.id.mine_icon)
	private var mineIcon: ImageView? = null
	
	@ViewIn(R.id.mine_name)
	private var mineName: TextView? = null
	
	@ViewIn(R.id.school_name)
	private var schoolName: TextView? = null
	
	@ViewIn(R.id.layouot)
	private var layout: LinearLayout? = null
	
	override fun initView() {
	}
	
	private fun showToast(text: String) {
		// The application instance supplies the context, so the toast does not depend on the
		// fragment's own context.
		Toast.makeText(AppApplication.INSTANCE, text, Toast.LENGTH_SHORT).show()
	}
	
	override fun setData(savedInstance: Bundle?) {
		// full screen width, height kept at 51/75 of the width
		val params = layout!!.layoutParams
		params.width = getScreenWH()[0]
		// Integer math: on a 1080-pixel-wide screen this gives 1080 * 51 / 75 = 55080 / 75 = 734
		// (rounded down from 734.4).
		val height = getScreenWH()[0] * 51 / 75
		params.height = height
		layout!!.layoutParams = params
		
	}
	
	private fun updateUserInfo() {
		// The school line is reset to the unverified text and color on every call, so a school
		// name from an earlier user does not linger. loadSchoolUser overwrites it only on success.
		schoolName!!.setTextColor(getColorById(R.color.result_view))
		schoolName!!.text = "未认证"
		ImageLoader.with(this)
				.placeholder(R.mipmap.icon_user_def)
				.error(R.mipmap.icon_user_def)
				.load(if ("" == Constants.CURRENT_USER!!.portrait) null else Constants.CURRENT_USER!!.portrait, mineIcon)
		mineName!!.text = Constants.CURRENT_USER!!.nickName
	}
	
	private fun loadSchoolUser() {
		
		((activity as BaseMvpActivity1<*, *>).invokeHttpApi(HttpApiService::class.java, "product\$school",
				arrayOf(String::class.java), arrayOf(Preferences.instance.userId))
				as Observable<HttpResult<SchoolUser>>)
				.subscribe(object : HttpResultCall<HttpResult<SchoolUser>>() {
					override fun onResult(t: HttpResult<SchoolUser>?) {
						// Only a non-null result with code "1000" changes the label. Otherwise it
						// keeps the unverified text set by updateUserInfo.
						if (t != null && "1000" == t.code) {
							schoolName!!.text = t.data.schoolName
							schoolName!!.setTextColor(getColorById(R.color.color_text1))
						}
					}
				})
	}
	
	@TrackClick(value = R.id.rel_top, eventName = "跳转我的", location = "我的")
	private fun clickToUserData(view: View) {
		// This login gate is repeated for favorites, school verification and messages. FAQ,
		// settings, share and the service terms open without checking for a user.
		if (Constants.CURRENT_USER == null) {
			startActivity(Intent(activity, LoginActivity::class.java))
		} else {
			startActivity(Intent(activity, UserDetailsActivity::class.java))
		}
	}
	
	@TrackClick(value = R.id.mine_user_news, eventName = "我的收藏", location = "我的")
	private fun clickUserFeedBack(view: View) {
		if (Constants.CURRENT_USER == null) {
			startActivity(Intent(activity, LoginActivity::class.java))
		} else {
			startActivity(Intent(activity, NewsCollectionActivity::class.java))
		}
	}
	
	@TrackClick(value = R.id.mine_user_faq, eventName = "常见问题", location = "我的")
	private fun clickUserFaq(view: View) {
		startActivity(Intent(activity, FAQActivity::class.java))
	}
	
	@TrackClick(value = R.id.mine_user_share, eventName = "应用推荐", location = "我的")
	private fun clickShareFaq(view: View) {
		val bottomShareMenu = BottomShareMenu()
		bottomShareMenu.shareUrl = "https://campus-app.example/h5.html"
		bottomShareMenu.shareTitle = getStringFormatted(R.string.app_name)
		bottomShareMenu.shareDescription = "让校园生活更美好"
		bottomShareMenu.setShareThumbImg(R.mipmap.ic_launcher)
		// The menu gets the activity and this fragment's root view, with false as its flag. The
		// result callback is attached afterward.
		bottomShareMenu.showMenuIfLoggedIn(activity, mRootView, false)
		bottomShareMenu.setResultCallback(object : ShareResultCall() {
			override fun reportStatus(status: Int) {
				super.reportStatus(status)
				// A status of 0 shows the success toast and 1 shows the cancelled toast. Every
				// other value is treated as a failure.
				when (status) {
					0 -> showToast("分享成功")
					1 -> showToast("取消分享")
					else -> showToast("分享失败")
				}
			}
		})
	}
	
	@TrackClick(value = R.id.mine_school_author, eventName = "学校认证", location = "我的")
	private fun clickschoolAuthor(view: View) {
		if (Constants.CURRENT_USER == null) {
			startActivity(Intent(activity, LoginActivity::class.java))
		} else {
			startActivity(Intent(activity, AuthorActivity::class.java))
		}
	}
	
	@TrackClick(value = R.id.mine_user_setting, eventName = "设置", location = "我的")
	private fun clickUserSetting(view: View) {
		startActivity(Intent(activity, UserSettingActivity::class.java))
	}
	
	@TrackClick(value = R.id.mine_user_agreement, eventName = "服务条款", location = "我的")
	private fun clickUserService(view: View) {
		// The terms screen is told which document to show through "type" = 2, and its title is
		// passed as an extra.
		startActivity(Intent(activity, AgreementActivity::class.java)
				.putExtra("type", 2)
				.putExtra("title", "服务条款"))
	}
	
	@TrackClick(value = R.id.mine_user_message, eventName = "系统消息", location = "我的")
	private fun clickUserMessage(view: View) {
		if (Constants.CURRENT_USER == null) {
			startActivity(Intent(requireActivity().applicationContext, LoginActivity::class.java))
		} else {
			startActivity(Intent(activity, MessageActivity::class.java))
		}
	}
	
	override fun onResume() {
		super.onResume()
		//加载学校名称
		if (Constants.CURRENT_USER != null) {
			updateUserInfo()
			loadSchoolUser()
		} else {
			
			// Logged-out state: a login prompt as the name, the unverified school label and the
			// default avatar loaded from resources.
			mineName!!.text = "请先登录"
			schoolName!!.setTextColor(getColorById(R.color.result_view))
			schoolName!!.text = "未认证"
			ImageLoader.with(this)
					.placeholder(R.mipmap.icon_user_def)
					.error(R.mipmap.icon_user_def)
					.loadResource(R.mipmap.icon_user_def, mineIcon)
		}
	}
	
	companion object
}
