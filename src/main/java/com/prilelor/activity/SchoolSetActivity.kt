/*
 * Lets the user pick a school to stay at, in two ways at once. A location callback asks the server
 * for the school near the device and shows its name in a text view that can be tapped. Meanwhile
 * one grid is reused for a province, then city, then school drill-down; each level swaps the
 * grid's load-more listener and adapter, and its taps move to the next level. Picking a school
 * from either source goes through setSchool, which saves it only when no user is current and
 * always closes the activity.
 */
package com.prilelor.activity

import android.os.Bundle
import androidx.collection.ArrayMap
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.gson.Gson
import com.prilelor.R
import com.prilelor.ui.adapter.AreaAdapter
import com.prilelor.constants.Constants
import com.prilelor.model.dto.CityDto
import com.prilelor.model.dto.Dto
import com.prilelor.model.dto.SchoolDto
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.LocationUtils
import com.prilelor.utils.app.getScreenWH
import com.prilelor.utils.data.Preferences
import com.prilelor.widget.NoScrollLoadGridView
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable

/**
 * 选择常住学校
 */
@Layout(R.layout.activity_school_set)
class SchoolSetActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val scrollView = findViewById<ScrollView?>(R.id.scrollView)
        // Posting waits until the scroll view has been laid out; the very large target is clamped
        // to the bottom, so the view opens scrolled to its end.
        scrollView?.let { sv -> sv.post { sv.smoothScrollTo(0, Integer.MAX_VALUE) } }

        //图片尺寸
        val layoutParams = findViewById<RelativeLayout?>(R.id.image)!!.layoutParams
        val width = getScreenWH()[0]
        layoutParams.width = width
        // Integer math keeps a 50:33 ratio, e.g. width 1080 gives 1080 * 33 / 50 = 712 (712.8
        // truncated).
        layoutParams.height = width * 33 / 50

        findViewById<RelativeLayout?>(R.id.image)!!.layoutParams = layoutParams

        // The callback can run after onCreate has returned, so the school text is filled in later
        // while the grid loads on its own.
        LocationUtils.BaiDuLocation.location.start(applicationContext, object : LocationUtils.BaiDuLocation.BaiduLocationCall {
            override fun callResult(success: Boolean?, latitude: Double, longitude: Double, radius: Double) {
                // The `!!` throws if the callback passes a null flag.
                if (success!!) {
                    //发起获取学校信息
                    val map = ArrayMap<String, String>()
                    map.put("longitude", "" + longitude.toString())
                    map.put("latitude", "" + latitude.toString())
                    // Coordinates go as strings, with a fixed parentId of "0".
                    map.put("parentId", "0")
                    (requestHttpNo(HttpApiService::class.java, "product\$school",
                            arrayOf(ArrayMap::class.java), arrayOf(map)) as Observable<HttpResult<SchoolDto>>)
                            .subscribe(object : HttpResultCall<HttpResult<SchoolDto>>(this@SchoolSetActivity) {
                                override fun onCompleted(httpResult: HttpResult<SchoolDto>?) {
                                    // Only result code "1000" shows a school. Any other code, or a
                                    // null result, shows the same prompt as a failed location fix.
                                    if ("1000" == httpResult?.code) {
                                        findViewById<TextView?>(R.id.mSchoolView)!!.setText(httpResult.data.showName)
                                        findViewById<TextView>(R.id.mSchoolView).setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(view: View?) {
                                                // Tapping the located name picks that school
                                                // directly, skipping the grid.
                                                setSchool(httpResult.data)
                                            }
                                        })
                                    } else {
                                        findViewById<TextView?>(R.id.mSchoolView)!!.setText("无法获取您的位置，请选择常住学校")
                                    }
                                }
                            })

                } else {
                    findViewById<TextView?>(R.id.mSchoolView)!!.setText("无法获取您的位置，请选择常住学校")
                }
            }
        })
        val mFloorView = findViewById<NoScrollLoadGridView?>(R.id.mFloorView)
        mFloorView!!.verticalSpacing = 3;
        getProvinceList()

    }

    /**
     * The JSON copy in preferences is written only when there is no current user. Finish runs in
     * both cases.
     */
    internal fun setSchool(school: SchoolDto?) {
        if (Constants.CURRENT_USER == null) {
            Preferences.getInstance()
                    .putString(Constants.LOCATION_SCHOOL_KEY, Gson().toJson(school, SchoolDto::class.java))
        }
        finish()
    }

    override fun onResume() {
        super.onResume()

        // getProvinceList does not call refresh itself, unlike getCityList and getSchoolList, so
        // the province level relies on this call. Each later resume refreshes whichever level's
        // listener is set now.
        findViewById<NoScrollLoadGridView?>(R.id.mFloorView)!!.refresh()
    }

    /**
     * Back is consumed and never reaches the superclass. In this code, picking a school through
     * setSchool is the way the screen closes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Replaces the province listener, so later refreshes reload this province's cities. The page
     * argument is ignored; each load fetches the whole list for the given id.
     */
    internal fun getCityList(id: String) {
        val mFloorView = findViewById<NoScrollLoadGridView?>(R.id.mFloorView)
        mFloorView!!.setLoadMoreListener(object : NoScrollLoadGridView.LoadMoreListener {
            override fun loadMore(page: Int) {
                (requestHttp(HttpApiService::class.java, "city",
                        arrayOf(String::class.java), arrayOf(id)) as Observable<HttpResult<List<CityDto>>>)
                        .subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {
                            override fun onCompleted(result: HttpResult<*>?) {

                                // setAdapter builds a new AreaAdapter over the returned list,
                                // replacing the previous level's items. The list cast is
                                // unchecked.
                                val adapter = findViewById<NoScrollLoadGridView>(R.id.mFloorView).setAdapter(AreaAdapter::class.java, result?.data as List<CityDto?>?) as AreaAdapter
                                adapter.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<Dto> {
                                    override fun onItemClick(view: View, dto: Dto?, position: Int) {
                                        val cityDto = dto as CityDto
                                        // A city only leads to its schools when its provinceId is
                                        // positive. Otherwise the tap does nothing and the city
                                        // list stays.
                                        if (cityDto.provinceId > 0) {
                                            getSchoolList("" + cityDto.id.toString())
                                        }
                                    }
                                })

                            }
                        })
            }
        })
        // Refreshing at once starts the city load for the listener just set.
        findViewById<NoScrollLoadGridView>(R.id.mFloorView).refresh()
    }

    /**
     * This is the first level of the drill-down, installed from onCreate. It sends no parameters.
     */
    private fun getProvinceList() {
        val mFloorView = findViewById<NoScrollLoadGridView?>(R.id.mFloorView)
        mFloorView!!.setLoadMoreListener(object : NoScrollLoadGridView.LoadMoreListener {
            override fun loadMore(page: Int) {
                (requestHttp(HttpApiService::class.java, "province",
                        arrayOf(), arrayOf()) as Observable<HttpResult<List<CityDto>>>)
                        .subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {
                            override fun onCompleted(result: HttpResult<*>?) {

                                val adapter = findViewById<NoScrollLoadGridView>(R.id.mFloorView).setAdapter(AreaAdapter::class.java, result?.data as List<CityDto?>?) as AreaAdapter
                                adapter.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<Dto> {
                                    override fun onItemClick(view: View, dto: Dto?, position: Int) {
                                        val cityDto = dto as CityDto
                                        // Only provinces with a positive id open their city list.
                                        // For example, id 12 calls getCityList("12").
                                        if (cityDto.id > 0) {
                                            getCityList("" + cityDto.id.toString())
                                        }
                                    }
                                })

                            }
                        })
            }
        })
    }

    /**
     * Receives the city id from the city level and replaces that listener, so later refreshes
     * reload this city's schools.
     */
    internal fun getSchoolList(ids: String) {
        val mFloorView = findViewById<NoScrollLoadGridView?>(R.id.mFloorView)
        mFloorView!!.setLoadMoreListener(object : NoScrollLoadGridView.LoadMoreListener {
            override fun loadMore(page: Int) {
                (requestHttp(HttpApiService::class.java, "school",
                        arrayOf(String::class.java), arrayOf(ids)) as Observable<HttpResult<List<SchoolDto>>>)
                        .subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {
                            override fun onCompleted(result: HttpResult<*>?) {

                                val adapter = findViewById<NoScrollLoadGridView>(R.id.mFloorView).setAdapter(AreaAdapter::class.java, result?.data as List<SchoolDto?>?) as AreaAdapter
                                // With an empty result no click listener is attached. The user
                                // then sees an empty grid and cannot pick anything at this level.
                                if (adapter.itemCount > 0) {
                                    adapter.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<Dto> {
                                        override fun onItemClick(view: View, dto: Dto?, position: Int) {
                                            val schoolDto = dto as SchoolDto
                                            // The tapped item is cast to SchoolDto, which holds
                                            // because this adapter was filled from the school
                                            // list.
                                            setSchool(schoolDto)
                                        }
                                    })
                                }

                            }
                        })
            }
        })
        // Starts the school load right away, as getCityList does for cities.
        findViewById<NoScrollLoadGridView>(R.id.mFloorView).refresh()
    }


}
