/*
 * Shows a bottom-anchored dialog that adds an emergency contact when type is 0 or edits the
 * contact in mBean when type is 1, then submits it through ApiClient.saveContact. Pressing commit
 * runs newOrEditConta, which validates with canNext, builds either a new bean or a
 * changed-fields-only copy, and passes it to loadContact. The relationship is chosen in
 * SelectRelDiaFragment and arrives through EventBus as a RelationshipEvent, which is delivered
 * only between onStart and onStop. A successful save posts updateContaEvent carrying fromPage and
 * closes the dialog, while type, fromPage and mBean are kept in the saved-state Bundle so a
 * recreated dialog can restore them.
 */
package app.contact.dialog

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import app.net.ApiClient
import app.util.PhoneUtils
import app.login.UserPrefs

import com.google.gson.Gson
import com.sc.clgg.R
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.ContactBean
import com.sc.clgg.bean.RelationshipEvent
import com.sc.clgg.bean.updateContaEvent

import kotlinx.android.synthetic.main.dialog_add_emer_contact.*
import kotlinx.android.synthetic.main.dialog_add_emer_contact.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmergContactDiaFragment(var type: Int, var fromPage: Int, var mBean: ContactBean.EmergencyContactBean?) : DialogFragment() {
    /** For the framework, which recreates a shown dialog; onCreate then restores the values saved below. */
    constructor() : this(0, 0, null)

    /**
     * Holds the most recently enqueued save request and is replaced on every submit.
     */
    private var contaHttp: Call<Check>? = null
    /**
     * The picker's choice does not come back from this call; it returns later through
     * onCommentEvent.
     */
    private fun selectRelationShip(){
        val selectRelDiaFragment = SelectRelDiaFragment()
        selectRelDiaFragment.show(activity!!.supportFragmentManager, "SelectRelDiaFragment")
    }
    /**
     * Writes the chosen label into the relationship field, where canNext compares it with the
     * prompt text and getRelId turns it into a code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: RelationshipEvent) {
        tv_select_emer_contact_rela.text = event.strShip
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
        // Runs only on recreation and overrides the no-argument constructor's zeros; a null mBean
        // is saved as JSON "null", which Gson reads back as null.
        savedInstanceState?.let {
            type = it.getInt("type")
            fromPage = it.getInt("fromPage")
            mBean = Gson().fromJson(it.getString("bean"), ContactBean.EmergencyContactBean::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", type)
        outState.putInt("fromPage", fromPage)
        outState.putString("bean", Gson().toJson(mBean))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(activity).inflate(R.layout.dialog_add_emer_contact, container, false)
    }

    /**
     * Stretches the window to full width, wraps its height and pins it to the bottom of the
     * screen, then registers for relationship events for as long as the dialog is started.
     */
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
           val widght = ViewGroup.LayoutParams.MATCH_PARENT
           val height = ViewGroup.LayoutParams.WRAP_CONTENT
           val window = dialog!!.window
           val attributes = window!!.attributes
           attributes.width = widght
           attributes.height = height
          attributes.gravity = Gravity.BOTTOM
       dialog!!.window!!.attributes = attributes
         val decorView = dialog!!.window!!.decorView
         val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = option
           // Setting the status bar colour needs API 21 or later, hence the version check.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) dialog!!.window!!.statusBarColor = Color.TRANSPARENT
        }
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the register call in onStart, so no events reach a stopped dialog.
        EventBus.getDefault().unregister(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Returns true at the first field that differs from the saved bean, comparing the relationship
     * by code rather than label; for example, a label now mapping to "2" against a saved "1"
     * returns true at the relationship check. With no change it shows a toast and returns false,
     * and with no bean it returns false silently.
     */
    private fun hasEdited(mBean: ContactBean.EmergencyContactBean?):Boolean{
        if (mBean ==null) return false
        else{
            if (et_contact_name.text.toString() != mBean.name) return true
            if (getRelId(tv_select_emer_contact_rela.text.toString()) != mBean.relationType) return true
            if (et_contact_phone.text.toString() != mBean.phone) return true
            if (et_contact_id.text.toString() != mBean.idcardNo) return true
            Toast.makeText(requireActivity(),"请至少编辑一项内容再提交",Toast.LENGTH_SHORT).show()
           return  false
        }
    }
    private fun initView(view: View) {
        view.tv_select_emer_contact_rela.setOnClickListener {
            selectRelationShip()
        }
        view.iv_close_add.setOnClickListener {
            dismiss()
        }
        // Only edit mode fills the fields from mBean; relationType must be non-null there because
        // of the !! below, and an unknown code shows as an empty label.
        if (type == 1)view.tv_title_dialog.setText(R.string.edit_emer_contace)
        view.tv_commit_contact.setOnClickListener {
            newOrEditConta()
        }
        mBean?.let {
            if (type == 1){
                view.findViewById<TextView>(R.id.tv_select_emer_contact_rela).text = getRelStr(it.relationType!!)
                view.et_contact_name.setText(it.name)
                view.et_contact_phone.setText(it.phone)
                view.et_contact_id.setText(it.idcardNo)
            }
        }
    }
    /**
     * Creation uses id 0 and the user id from UserPrefs, and the type is sent as "0" or "1"; a
     * type other than 0 or 1 submits nothing.
     */
    private fun newOrEditConta(){
        if (canNext()){
            if (type == 0){
                val contaBean = ContactBean.EmergencyContactBean(0, et_contact_name.text.toString(),
                    et_contact_phone.text.toString(), et_contact_id.text.toString(),
                    getRelId(
                        tv_select_emer_contact_rela.text.toString()),
                    UserPrefs().userId.toInt(), "", ""
                )
                loadContact(type.toString(),contaBean)

            }else{
                if (type == 1) {
                    if (hasEdited(mBean)){
                        // This local mBean shadows the field and holds only the changed values.
                        val mBean = getEditedBean(mBean!!)
                        loadContact(type.toString(), mBean)
                    }
                }
            }
        }
    }

    /**
     * 填写的数据不完整，禁用下一步提交，可以做到异常数据不允许提交
     */
    private fun canNext():Boolean{

        // Checks run in order (relationship still showing the prompt, blank name, phone, ID card)
        // and stop at the first failure with a toast; phone and ID are trimmed only for these
        // checks, while the submitted values use the raw text.
        if (activity!!.resources.getString(R.string.select_emer_contact_rela) == tv_select_emer_contact_rela.text.toString()){
            Toast.makeText(requireActivity(),R.string.select_emer_contact_rela,Toast.LENGTH_SHORT).show()
            return false
        }
        if (et_contact_name.text.toString().isBlank()){
            Toast.makeText(requireActivity(),R.string.add_contact_name,Toast.LENGTH_SHORT).show()
            return false
        }
        if (!PhoneUtils.isMobile(et_contact_phone.text.toString().trim())){
            Toast.makeText(requireActivity(),"请输入正确的紧急联系人手机号",Toast.LENGTH_SHORT).show()
            return false
        }else{
            if (!PhoneUtils.isIdCard(et_contact_id.text.toString().trim())){
                Toast.makeText(requireActivity(),"请输入正确的紧急联系人身份证号",Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }
      /**
       * Copies the bean, then sets every unchanged field to "" and every changed one to the new
       * text. If only the phone changed, name, relationType and idcardNo become "" and phone holds
       * the new number, while fields not listed here keep the values copied from the bean.
       */
      private fun getEditedBean(mBean:ContactBean.EmergencyContactBean): ContactBean.EmergencyContactBean {
       val newBean = mBean.copy()
        newBean.run {
            name = if (et_contact_name.text.toString() == mBean.name) "" else et_contact_name.text.toString()
        }
        newBean.run {
            relationType = if (getRelId(tv_select_emer_contact_rela.text.toString()) == mBean.relationType) "" else getRelId(tv_select_emer_contact_rela.text.toString())
        }
        newBean.run {
            phone = if (et_contact_phone.text.toString() == mBean.phone) "" else et_contact_phone.text.toString()
        }
        newBean.run {
            idcardNo = if (et_contact_id.text.toString() == mBean.idcardNo)
                ""
            else et_contact_id.text.toString()
        }
        return newBean
    }

    /**
     * Maps each relationship label to a code from "0" to "7" and returns "" for any other text,
     * including the prompt; getRelStr is its inverse.
     */
    private fun getRelId(str:String):String{
        return when (str) {
            "亲属关系" -> "0"
            "父" -> "1"
            "母" -> "2"
            "子" -> "3"
            "女" -> "4"
            "丈夫" -> "5"
            "妻子" -> "6"
            "其他" -> "7"
            else -> ""
        }
    }

    private fun getRelStr(str:String):String{
        return when (str) {
            "0" -> "亲属关系"
            "1" -> "父"
            "2" -> "母"
            "3" -> "子"
            "4" -> "女"
            "5" -> "丈夫"
            "6" -> "妻子"
            "7" -> "其他"
            else -> ""
        }
    }
    /**
     * Sends the request asynchronously. A response with no body shows nothing, success posts
     * updateContaEvent with fromPage and dismisses the dialog, and a server rejection toasts its
     * msg.
     */
    private fun loadContact(type:String,mBean: ContactBean.EmergencyContactBean){
        contaHttp = ApiClient().saveContact(type,mBean)
        contaHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                Toast.makeText(requireActivity(), R.string.network_anomaly,Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                val result = response.body()
                result?.run {
                    if (success) {
                        Toast.makeText(requireActivity(), "操作成功",Toast.LENGTH_SHORT).show()
                        EventBus.getDefault().post(updateContaEvent(fromPage))
                        dismiss()
                    }else{
                        Toast.makeText(requireActivity(), msg.toString(),Toast.LENGTH_SHORT).show()
                    }
                }
              }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
