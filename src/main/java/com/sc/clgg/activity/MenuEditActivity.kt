package com.sc.clgg.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MenuItemAdapter
import app.login.DeepLinkRouter
import app.login.UserPrefs
import app.net.ApiClient
import com.google.gson.Gson
import com.sc.clgg.R
import com.sc.clgg.application.App
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Result
import com.sc.clgg.bean.UserApp
import com.sc.clgg.bean.UserMenu
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Edits the home menu: "my apps" (drag to reorder) and "all apps"; in edit mode a tap removes an app from mine or adds
 * it. Done saves the order on the server and returns "common_field" true with the apps as JSON in "common_field_2".
 * Outside edit mode a tap opens the app; the car-networking and insurance apps return "common_field_2" true and the
 * tab in "type" instead. The search opens MenuSearchActivity over all apps.
 */
class MenuEditActivity : BaseImmersionActivity() {
    private val myAdapter = MenuItemAdapter()
    private val allAdapter = MenuItemAdapter()
    private lateinit var editView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_edit)
        setHeaderTitle(getString(R.string.my_menu))
        editView = findViewById(R.id.tv_menu_edit)
        editView.setOnClickListener { if (myAdapter.editMode) save() else setEditMode(true) }
        findViewById<TextView>(R.id.tv_menu_edit_search).setOnClickListener {
            startActivityForResult(
                Intent(this, MenuSearchActivity::class.java).putExtra("common_field", Gson().toJson(allAdapter.data)), 7781
            )
        }
        setUp(findViewById(R.id.rv_my_menu), myAdapter)
        setUp(findViewById(R.id.rv_all_menu), allAdapter)
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
        ) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                myAdapter.onItemMove(from, from.adapterPosition, to.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = myAdapter.onItemDismiss(viewHolder)
            override fun isLongPressDragEnabled() = myAdapter.editMode
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (viewHolder != null) myAdapter.onItemSelected(viewHolder)
            }

            override fun clearView(rv: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(rv, viewHolder)
                myAdapter.onItemClear(viewHolder)
            }
        }).attachToRecyclerView(findViewById(R.id.rv_my_menu))
        load()
    }

    private fun setUp(list: RecyclerView, adapter: MenuItemAdapter) {
        list.layoutManager = GridLayoutManager(this, 5)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> onAppClick(adapter, adapter.getItem(position)) }
    }

    private fun load() {
        ApiClient().getUserMenu().enqueue(object : Callback<UserMenu> {
            override fun onResponse(call: Call<UserMenu>, response: Response<UserMenu>) {
                response.body()?.takeIf { it.success }?.let { myAdapter.setList(it.apps); markSelected() }
            }

            override fun onFailure(call: Call<UserMenu>, t: Throwable) = toast(getString(R.string.network_anomaly))
        })
        ApiClient().getIconsList().enqueue(object : Callback<UserMenu> {
            override fun onResponse(call: Call<UserMenu>, response: Response<UserMenu>) {
                response.body()?.takeIf { it.success }?.let { allAdapter.setList(it.apps); markSelected() }
            }

            override fun onFailure(call: Call<UserMenu>, t: Throwable) = toast(getString(R.string.network_anomaly))
        })
    }

    /** Apps of mine show the delete badge, the others in "all apps" the add badge. */
    private fun markSelected() {
        val mine = myAdapter.data.map { it.constantAppId }
        myAdapter.data.forEach { it.mIsSel = true }
        allAdapter.data.forEach { it.mIsSel = it.constantAppId in mine }
        myAdapter.notifyDataSetChanged()
        allAdapter.notifyDataSetChanged()
    }

    private fun setEditMode(edit: Boolean) {
        myAdapter.editMode = edit
        allAdapter.editMode = edit
        editView.setText(if (edit) R.string.menu_done else R.string.menu_edit)
        myAdapter.notifyDataSetChanged()
        allAdapter.notifyDataSetChanged()
    }

    private fun onAppClick(adapter: MenuItemAdapter, app: UserApp) {
        if (!myAdapter.editMode) {
            open(app)
            return
        }
        if ("1" != app.isShow) return
        if (adapter === myAdapter || app.mIsSel) {
            myAdapter.data.firstOrNull { it.constantAppId == app.constantAppId }?.let { myAdapter.remove(it) }
        } else {
            myAdapter.addData(app)
        }
        markSelected()
    }

    private fun open(app: UserApp) {
        val link = app.appLink ?: return
        if (link == "CLGG://CarNetworking" || link == "CLGG://Insurance") {
            setResult(Activity.RESULT_OK, Intent().putExtra("common_field_2", true)
                .putExtra("type", if (link == "CLGG://CarNetworking") 3 else 1))
            finish()
        } else if (App.instance.appVersion < (app.androidApplyVersion ?: 0)) {
            toast(getString(R.string.updateHint))
        } else {
            DeepLinkRouter().goToActivity(this, link, app.isStatusGps, app.isAuth, app.title)
        }
    }

    private fun save() {
        val apps = ArrayList(myAdapter.data)
        ApiClient().updateAppSet(UserPrefs().userId, apps.map { it.constantAppId }).enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.body()?.success == true) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("common_field", true)
                        .putExtra("common_field_2", Gson().toJson(apps)))
                    finish()
                } else {
                    toast(getString(R.string.network_anomaly))
                }
            }

            override fun onFailure(call: Call<Result>, t: Throwable) = toast(getString(R.string.network_anomaly))
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 7781 && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("common_field", false)) {
            setResult(Activity.RESULT_OK, Intent().putExtra("common_field_2", true).putExtra("type", data.getIntExtra("type", 0)))
            finish()
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
