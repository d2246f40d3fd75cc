/*
 * Lists the user's emergency contacts and keeps the list in step with the server. The activity and
 * the adapter share the same contacts list. Each reload clears it and refills it in place, then
 * notifies the adapter. The add and edit dialogs post an updateContaEvent, which reloads the list.
 * Deletions reload once the server answers. The default contact is read from preferences under a
 * key specific to the user.
 */
package com.sc.clgg.activity.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ContactAdapter
import app.contact.dialog.EmergContactDiaFragment
import app.login.UserPrefs
import app.net.ApiClient
import app.util.PrefsHelper
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.ContactBean
import com.sc.clgg.bean.updateContaEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The user's emergency contacts: add, edit, delete, choose the default one. */
class EmergContactActivity : BaseImmersionActivity(), ContactAdapter.ContactActionListener {
    /**
     * The adapter holds this same list, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val contacts = ArrayList<ContactBean.EmergencyContactBean>()
    private var adapter: ContactAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emerg_contact)
        findViewById<TextView>(R.id.titlebar_title).text = "紧急联系人"
        findViewById<View>(R.id.titlebar_left).setOnClickListener { finish() }
        // The key joins "defaultConta" with the user id, so each user keeps a separate default; a
        // missing entry becomes an empty selection.
        val selected = PrefsHelper.getPreferences(this, "sp").getString("defaultConta" + UserPrefs().userId, "") ?: ""
        adapter = ContactAdapter(this, contacts, selected).also { it.setListener(this) }
        findViewById<RecyclerView>(R.id.rv_contact).adapter = adapter
        findViewById<View>(R.id.tv_add_contact).setOnClickListener {
            // A new contact uses the same dialog as editing, with no contact passed in.
            EmergContactDiaFragment(0, 1, null).show(supportFragmentManager, "EmergContactDiaFragment")
        }
        // The activity registers before the first load so that any update event posted after it is
        // received; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        loadContacts()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: updateContaEvent) = loadContacts()

    private fun loadContacts() {
        ApiClient().contactList().enqueue(object : Callback<ContactBean> {
            override fun onResponse(call: Call<ContactBean>, response: Response<ContactBean>) {
                // Without a body the current list is left as it was.
                val body = response.body() ?: return
                contacts.clear()
                // The list is cleared first, so each load replaces the contents instead of
                // appending; a null contact list leaves it empty.
                body.icbcEtcEmergencyContacts?.let { contacts.addAll(it) }
                adapter?.notifyDataSetChanged()
                findViewById<View>(R.id.tv_no_contact).visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<ContactBean>, t: Throwable) {
                Toast.makeText(this@EmergContactActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * A new default only redraws rows from the shared list; no request is made here.
     */
    override fun onDefaultSelected() {
        adapter?.notifyDataSetChanged()
    }

    override fun onEditContact(position: Int, flag: Int, contact: ContactBean.EmergencyContactBean) {
        EmergContactDiaFragment(flag, 1, contact).show(supportFragmentManager, "EmergContactDiaFragment")
    }

    override fun onDeleteContact(id: String, userCode: String) {
        ApiClient().deleteContact(id, userCode).enqueue(object : Callback<Check> {
            // The list reloads on any server response, whatever the result body says, so the shown
            // list follows the server's state.
            override fun onResponse(call: Call<Check>, response: Response<Check>) = loadContacts()

            override fun onFailure(call: Call<Check>, t: Throwable) {
                Toast.makeText(this@EmergContactActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
