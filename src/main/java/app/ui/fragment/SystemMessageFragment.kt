/*
 * Shows a paged list of system messages loaded over the network, switching between a RecyclerView
 * and an empty-state text. onViewCreated sets up the adapter and requests page 1, and the host
 * then calls refresh to reload from page 1 or to fetch the next page. Each response updates the
 * shared datas list and the adapter and reports progress through the listener. isRefresh tells the
 * callback whether the pending page replaces the list, and the latest call is kept so onDestroy
 * can cancel it.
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
import app.adapter.SystemMessageAdapter
import app.base.BaseFragment
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.activity.my.MessageCenterActivity
import com.sc.clgg.bean.NewMsg
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SystemMessageFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_system

    private var refreshLoadListener: MessageCenterActivity.OnRefreshLoadListener? = null
    private var call: Call<NewMsg>? = null

    private var pageNo = 1

    private val pageSize = 10

    private var isRefresh = true

    private var systemAdapter = SystemMessageAdapter()

    private val datas = ArrayList<NewMsg.Data.Record>()

    private fun loadData() {
        // Each load overwrites call, so onDestroy can cancel only the most recent request.
        call = ApiClient().getSystemMessages(pageNo, pageSize, 3)
        call?.enqueue(object : Callback<NewMsg?> {
            override fun onFailure(call: Call<NewMsg?>, t: Throwable) {
                // A cancelled request returns here before touching the activity, view or state.
                if (call.isCanceled) return
                // The empty view appears on a failed refresh, or on a failed load-more when
                // nothing has been loaded yet.
                if (isRefresh || datas.isEmpty()) {
                    noMessage()
                }
                Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                if (isRefresh) {
                    isRefresh = false
                    refreshLoadListener?.onLoadStateChanged(false)
                    datas.clear()
                    systemAdapter.clear()
                } else {
                    // Worked example: refresh(false) moves pageNo from 1 to 2; if that page fails,
                    // pageNo drops back to 1, so the next load-more asks for page 2 again.
                    pageNo--
                    refreshLoadListener?.onRefreshStateChanged(0)
                }
                // Only a failed refresh empties both the kept list and the adapter; a failed
                // load-more keeps them and steps the page back so it can be requested again.
            }

            override fun onResponse(call: Call<NewMsg?>, response: Response<NewMsg?>) {
                val messages = response.body()
                // A missing body shows the empty view and a toast but leaves datas and isRefresh
                // unchanged.
                if (messages == null) {
                    noMessage()
                    Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                } else {
                    if (messages.success) {
                        if (isRefresh) {
                            isRefresh = false
                            // Clearing before the append below makes a successful refresh replace
                            // the old records instead of adding to them.
                            datas.clear()
                            refreshLoadListener?.onLoadStateChanged(true)
                        } else {
                            val data = messages.data?.records
                            // Load-more reports 1 when the page had records and 2 when it came
                            // back empty.
                            if (data != null && data.size > 0) {
                                refreshLoadListener?.onRefreshStateChanged(1)
                            } else {
                                refreshLoadListener?.onRefreshStateChanged(2)
                            }
                        }
                        val data = messages.data?.records
                        if (data != null && data.size > 0) {
                            datas.addAll(data)
                            // The adapter always receives the whole accumulated list, not only the
                            // new page.
                            systemAdapter.refresh(datas)
                            view?.findViewById<RecyclerView>(R.id.systemMessaRv)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.noMessageSystem)?.visibility = View.GONE
                        }
                    } else {
                        noMessage()
                        Toast.makeText(requireActivity(), "${messages.message}", Toast.LENGTH_SHORT)
                            .show()
                    }
                    // After any response with a body, an empty accumulated list forces the empty
                    // view, for example a refresh whose first page has no records.
                    if (datas.size == 0) {
                        noMessage()
                    }
                }
            }
        })
    }

    private fun noMessage() {
        // The visibility change is posted to the UI thread, so it applies no matter which thread
        // runs the callback.
        requireActivity().runOnUiThread(object : Runnable {
            override fun run() {
                requireView().findViewById<RecyclerView>(R.id.systemMessaRv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noMessageSystem).visibility =
                    View.VISIBLE
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_system, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != call) {
            // Cancelling leads to onFailure with isCanceled true, which returns early.
            call!!.cancel()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.systemMessaRv).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.systemMessaRv).adapter = systemAdapter
        // A recreated view restarts paging at page 1 in refresh mode, so the old datas is cleared
        // on the first successful response.
        pageNo = 1
        isRefresh = true
        loadData()
    }

    /**
     * The listener is held until it is replaced, and it is called only from the network callbacks.
     */
    fun setRefreshLoadListener(refreshLoadListener: MessageCenterActivity.OnRefreshLoadListener) {
        this.refreshLoadListener = refreshLoadListener
    }

    fun refresh(isRefresh: Boolean) {
        if (isRefresh) {
            pageNo = 1
            this.isRefresh = true
            loadData()
        } else {
            // Advancing the page before the request is what onFailure undoes when a load-more
            // fails.
            pageNo++
            loadData()
        }
    }
}
