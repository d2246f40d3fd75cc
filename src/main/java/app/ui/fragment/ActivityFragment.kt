/*
 * Shows a paged list of activity messages from ApiClient.getActyMsg in a RecyclerView through
 * MessageAdapter, and falls back to the noMessageActivity text when nothing can be shown.
 * onViewCreated loads page 1. refresh(true) reloads from page 1, and refresh(false) asks for the
 * next page. The fields pageNo, isRefresh and datas carry state across calls, and isRefresh
 * decides whether a reply replaces the list or is appended to it. Results reach the optional
 * OnRefreshLoadListener. A first-page load reports through onLoadStateChanged, and a later page
 * reports through onRefreshStateChanged with 0, 1 or 2.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MessageAdapter
import app.base.BaseFragment
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.activity.my.MessageCenterActivity.OnRefreshLoadListener
import com.sc.clgg.bean.NewMsg
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 活动消息
 */
class ActivityFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_activity


    /**
     * Page number sent with the request, starting at 1. refresh(false) increments it, a full
     * reload resets it to 1, and a failed later page decrements it.
     */
    private var pageNo: Int = 1

    private val pageSize= 10

    /**
     * True while a page-1 load is pending. The first reply or failure clears it, so later replies
     * append to datas.
     */
    private var isRefresh: Boolean = true

    /**
     * Set through setRefreshLoadListener. While it is null, load results are simply not reported.
     */
    private var refreshListener: OnRefreshLoadListener? = null

    private var activityAdapter = MessageAdapter()

    /**
     * Each loadData overwrites this, so onDestroy cancels only the most recent request.
     */
    private var newMsgCall : Call<NewMsg>? = null

    /**
     * Records from every loaded page, handed whole to the adapter on each refresh.
     */
    private var datas = ArrayList<NewMsg.Data.Record>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with attachToRoot false, because the fragment manager attaches the
        // returned view itself.
        val contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_activity, container, false)

        return contentView
    }

    override fun onDestroy() {
        super.onDestroy();
        // onFailure returns early for a canceled call, so canceling here produces no toast and no
        // view changes.
        if(newMsgCall != null){
            newMsgCall!!.cancel()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.activityMessaRv)?.let {
            it.layoutManager = LinearLayoutManager( context,LinearLayoutManager.VERTICAL,false)
        }

        requireView().findViewById<RecyclerView>(R.id.activityMessaRv)?.adapter = activityAdapter


        // Resetting here makes the first reply count as page 1, which clears datas before records
        // are added.
        pageNo=1
        isRefresh = true
        loadData()
    }

    private fun loadData(){
        val apiClient = ApiClient()
        this.newMsgCall = apiClient.getActyMsg(pageNo, pageSize, 5);
        this.newMsgCall?.enqueue(object : Callback<NewMsg>{
            override fun onFailure(call: Call<NewMsg>, t: Throwable) {
                if (call.isCanceled) return
                // The empty view is shown if the failure was on page 1, or if nothing was ever
                // loaded.
                if (isRefresh || datas.isEmpty()) {
                    showNoMessage()
                }
                Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                if (isRefresh) {
                    isRefresh = false
                    refreshListener?.onLoadStateChanged(false)
                    datas.clear()
                    this@ActivityFragment.activityAdapter.clear()
                } else {
                    // Example: refresh(false) moves pageNo from 2 to 3. If that request fails,
                    // pageNo goes back to 2, so the next refresh(false) asks for page 3 again.
                    pageNo--
                    refreshListener?.onRefreshStateChanged(0)
                }
                // Only a failed first-page load empties the list; a failed later page keeps the
                // pages already loaded and steps the page back so it can be requested again.
            }

            override fun onResponse(call: Call<NewMsg>, response: Response<NewMsg>) {
                 // A reply with a null body shows the empty view whatever was already loaded, and
                 // does not notify the listener or change isRefresh.
                 if(response.body() == null){
                     showNoMessage()
                     Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                 }else{
                     var newMsg = response.body()
                      if(newMsg != null){
                          if(newMsg.success){
                              var data = newMsg.data
                              var records = data?.records

                              // On page 1 the listener gets onLoadStateChanged(true) even when the
                              // page has no records.
                              if(isRefresh){
                                  isRefresh = false
                                  datas.clear()
                                  refreshListener?.onLoadStateChanged(true)
                              }else{
                                  // For a later page, the code is 1 if records came back and 2 if
                                  // the list is null or empty.
                                  if(records != null && records.size > 0){
                                      refreshListener?.onRefreshStateChanged(1)
                                  }else{
                                      refreshListener?.onRefreshStateChanged(2)
                                  }
                              }

                              // An empty page leaves the adapter and the list visibility
                              // unchanged.
                              if(records != null && records.size > 0){
                                  datas.addAll(records.toCollection(ArrayList<NewMsg.Data.Record>()))
                                  this@ActivityFragment.activityAdapter!!.refresh(datas)
                                  view?.findViewById<RecyclerView>(R.id.activityMessaRv)?.visibility = View.VISIBLE
                                  view?.findViewById<TextView>(R.id.noMessageActivity)?.visibility = View.GONE
                              }
                          }else{
                              // When success is false, the server's message is toasted, and
                              // isRefresh, pageNo and datas stay as they were.
                              showNoMessage()
                              var msg = newMsg.message
                              Toast.makeText(requireActivity(), msg.toString(), Toast.LENGTH_SHORT).show();
                          }

                          // This check runs after every body that is not null. Example: page 1
                          // succeeds with zero records, so datas stays empty and the empty view is
                          // shown.
                          if (datas.size == 0){
                              showNoMessage()
                          }
                      }
                 }
            }

        })
    }

    /**
     * A next-page call leaves isRefresh false, so its reply is appended to datas rather than
     * replacing it.
     */
    fun refresh(loadAll: Boolean) {
        if(loadAll){
            pageNo=1
            isRefresh = true
            loadData()
        }else{
            pageNo++
            loadData()
        }
    }


    fun setRefreshLoadListener(listener: OnRefreshLoadListener) {
        refreshListener = listener
    }

    private fun showNoMessage(){
        // The work is posted to the UI thread. It needs the fragment's view to still exist when it
        // runs, because view!! throws otherwise.
        requireActivity().runOnUiThread {
            val activityMessaRv = view!!.findViewById<RecyclerView>(R.id.activityMessaRv)
            activityMessaRv.visibility = View.GONE
            val noMessageActivity =  view!!.findViewById<TextView>(R.id.noMessageActivity)
            noMessageActivity.visibility = View.VISIBLE
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
