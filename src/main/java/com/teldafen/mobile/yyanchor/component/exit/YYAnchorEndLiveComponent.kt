/*
 * Shows the summary screen after a live stream ends. onCreateView inflates the layout.
 * onViewCreated gets the activity-scoped YYAnchorLiveEndViewModule, observes its liveEndData and
 * then asks it to load the data. Each emitted value fills the cover image and four text fields.
 * The back button closes the hosting activity.
 */
package com.teldafen.mobile.yyanchor.component.exit

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.teldafen.mobile.yyanchor.R
import com.teldafen.mobile.yyanchor.component.viewmodule.YYAnchorLiveEndData
import com.teldafen.mobile.yyanchor.component.viewmodule.YYAnchorLiveEndViewModule
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.ui.basicchanneltemplate.component.Component

class YYAnchorEndLiveComponent :
    Component<MvpPresenter<MvpView>, MvpView>() {

    private var viewModule: YYAnchorLiveEndViewModule? = null

    /**
     * Holds the view inflated in onCreateView; later code reaches the same view through getView().
     */
    protected var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the component framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_yyanchor_live_end, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // Scoped to the activity, so every component in the same activity that asks for this
            // class gets this instance and its data.
            viewModule = ViewModelProviders.of(it).get(YYAnchorLiveEndViewModule::class.java)
            // The observer is tied to this component's lifecycle and gets no updates after it is
            // destroyed; null values are skipped.
            viewModule?.liveEndData?.observe(this, object : Observer<YYAnchorLiveEndData> {
                override fun onChanged(t: YYAnchorLiveEndData?) {
                    t?.let { data ->
                        Glide.with(this@YYAnchorEndLiveComponent).load(data.cover).into(getView()!!.findViewById<ImageView>(R.id.iv_cover))
                        val tvLiveTime: TextView = getView()!!.findViewById(R.id.tv_live_time)
                        tvLiveTime.text = data.liveTime
                        val tvPopularity: TextView = getView()!!.findViewById(R.id.tv_popularity)
                        tvPopularity.text = data.onlineCount
                        val tvFansCount: TextView = getView()!!.findViewById(R.id.tv_fans_count)
                        tvFansCount.text = data.fansCount
                        val tvBlueDiamond: TextView = getView()!!.findViewById(R.id.tv_blue_diamond)
                        tvBlueDiamond.text = data.blueDiamondCount
                    }
                }
            })
            // Runs only when an activity is present; without one the screen keeps the layout's
            // default contents.
            viewModule?.requestLiveEndData(it)
        }
        getView()!!.findViewById<TextView>(R.id.tv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If the component is no longer attached to an activity, the click does nothing.
                activity?.run { finish() }
            }
        })
    }
}
