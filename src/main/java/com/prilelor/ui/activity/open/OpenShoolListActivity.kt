/*
 * Lists the projects of one school, named by the "schoolId" and "schoolName" extras, in a
 * pull-to-load list whose pages come from OpenShoolListPresenter. onCreate stores schoolId on the
 * presenter and installs SchoolListCallback, which sends each page request to presenter.loadPage.
 * The presenter answers through setOpenSchoolList, which builds the adapter from the same callback
 * kept in schoolListCallback. Tapping an item opens the publish screen when status is 1 and the
 * detail screen otherwise, or the login screen when no user is signed in.
 */
package com.prilelor.ui.activity.open

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.model.dto.OpenBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.adapter.OpenAdapter
import com.prilelor.ui.contract.OpenShoolListCantract
import com.prilelor.ui.presenter.OpenShoolListPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import org.tormevel.base.annotation.Layout
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

@Layout(R.layout.activity_list)
class OpenShoolListActivity : BaseMvpActivity1<OpenShoolListCantract.View, OpenShoolListPresenter>(), OpenShoolListCantract.View {


    /**
     * Kept so setOpenSchoolList can call createAdapter on the same callback the list uses; it
     * stays null until onCreate runs.
     */
    private var schoolListCallback: SchoolListCallback? = null

    /**
     * Called by the presenter with the requested page; follow is nullable here but must arrive
     * non-null.
     */
    override fun setOpenSchoolList(page: Int, follow: Boolean?, data: List<OpenBean>?) {
        // follow!! throws if the presenter passes null, and a null callback leaves adapter null so
        // nothing below runs.
        val adapter= this.schoolListCallback?.createAdapter(page,data, OpenAdapter::class.java,follow!!) as OpenAdapter?

        adapter?.setShowLabel(false)
        adapter?.setShowInvest(true)
        // The text shows only when an adapter exists and holds zero rows; a null adapter hides it.
        findViewById<TextView>(R.id.no_data)?.visibility= if(adapter != null && adapter.itemCount==0) View.VISIBLE else View.GONE
        adapter?.setOnItemClickListener( object :HolderAdapter.OnItemClickListener<OpenBean>{
            override fun onItemClick(view: View, bean: OpenBean, position: Int) {
                // Status 1 sends the whole bean to the publish screen; any other status sends only
                // the id.
                if (bean.status==1){
                    // With no current user the login screen opens instead, still carrying the bean
                    // extra.
                    val intent= Intent(applicationContext,if (Constants.CURRENT_USER==null) LoginActivity::class.java else OpenPublishActivity::class.java)
                    intent.putExtra("bean",bean)
                    startActivity( intent)
                }else{
                    val intent= Intent(applicationContext,if (Constants.CURRENT_USER==null) LoginActivity::class.java else OpenDetialActivity::class.java)
                    // The id is sent as a String.
                    intent.putExtra("id",bean.id.toString())
                    startActivity( intent)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(intent.getStringExtra("schoolName"))
        val schoolId= intent.getStringExtra("schoolId")
        findViewById<PullToLoadView>(R.id.list)?.recyclerView?.addItemDecoration( SimplePaddingDecoration(R.dimen.px_15))
        // Must be set before initLoad, because loading starts there and the presenter needs the
        // school.
        presenter.schoolId = schoolId
        schoolListCallback= SchoolListCallback(findViewById<PullToLoadView>(R.id.list),this.presenter)
        findViewById<PullToLoadView>(R.id.list)?.setPullCallback(schoolListCallback)
        findViewById<PullToLoadView>(R.id.list)?.initLoad()
    }

    /**
     * Nested rather than inner, so it holds only the list view and the presenter, not the
     * activity.
     */
    class SchoolListCallback(view: PullToLoadView?, private val presenter: OpenShoolListPresenter?) : PullCallbackImpl(view) {

        override fun requestData(page: Int, follow: Boolean) {
            // With a null presenter no page is requested.
            presenter?.loadPage(page, follow)
        }
    }
}
