/*
 * Lets the user attach supplementary photos in three categories, view the earlier audit result and
 * open a bundled agreement document. If an "applyNo" extra is present, the audit request fills the
 * opinion and time fields and puts already-uploaded files at the head of the adapter list. Tapping
 * a category placeholder records its type in currentType and starts photo capture. takeSuccess
 * then inserts the picked images with that type. Commit groups the list by type and posts the
 * three path lists with the intent extras.
 */
package com.sc.clgg.activity.etc

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.StrictMode
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.sc.clgg.R
import com.sc.clgg.activity.NewTakePhotoActivity
import app.callback2.CountCallback
import app.adapter.PublishImageAdapter
import com.sc.clgg.bean.AuditResultBean
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.DynamicBean
import app.net.ApiClient
import app.util.Logger
import com.sc.clgg.widget.GeneralItem
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class SupMaterialActivity : NewTakePhotoActivity() {
  companion object {
    const val REQUEST_CODE = 20
  }

  private var adapter: PublishImageAdapter? = null
  /**
   * Type of the placeholder last tapped; takeSuccess stamps it on every image from that capture.
   */
  private var currentType: Int = 0
  private var auditCall: Call<AuditResultBean>? = null
  private var checkCall: Call<Check>? = null
  /**
   * Storage permissions checked before the agreement document is copied out of the assets.
   */
  private val permissions: Array<String> =
    arrayOf(
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_sup_material)
    initTitle("补充资料")
    initView()
  }

  /**
   * A null body returns early and leaves the audit layout as it is. A false success flag hides
   * that layout, and a network failure only shows a toast.
   */
  private fun loadAduitInfo(applyNo: String) {
    auditCall = ApiClient().fetchAudit(applyNo)
    auditCall?.enqueue(object : Callback<AuditResultBean> {
      override fun onResponse(call: Call<AuditResultBean>, response: Response<AuditResultBean>) {
        val bean: AuditResultBean = response.body()
          ?: return
        if (bean.success) {
          val remark: String? = bean.icbcEtcCheckLog?.remark
          findViewById<TextView>(R.id.tv_audit_opinion).text = "审核意见：${remark}"
          val createTime: String? = bean.icbcEtcCheckLog?.createTime
          findViewById<TextView>(R.id.tv_audit_time).text = "审核时间：${createTime}"
          showUploadedFiles(bean.files)
        } else {
          findViewById<LinearLayout>(R.id.layout_audit).visibility = View.GONE
        }
      }

      override fun onFailure(call: Call<AuditResultBean>, t: Throwable) {
        Toast.makeText(this@SupMaterialActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
        Logger.debug("调用失败了" + t.message)
      }
    })
  }

  /**
   * An empty list returns at once, and a null list skips the loop. Each file is inserted at index
   * 0 with type -1, so [A, B] ends up as B, A ahead of the others. Commit filters by types 0 to 2,
   * so these entries are never resubmitted.
   */
  private fun showUploadedFiles(files: List<AuditResultBean.FilesBean?>?) {
    if (files?.size == 0) {
      return
    }
    if (files != null) {
      for (fileBean: AuditResultBean.FilesBean? in files) {
        val dynamicBean = DynamicBean()
        dynamicBean.type = -1
        dynamicBean.path = fileBean!!.creditReport!!
        adapter?.items?.add(0, dynamicBean)
      }
    }
    // Passes the same list back through the items property after the in-place inserts.
    adapter?.items = adapter?.items
  }

  private fun initView() {
    findViewById<GeneralItem>(R.id.agreement).setOnClickListener { openWork() }
    adapter = PublishImageAdapter(1)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    findViewById<TextView>(R.id.commit).setOnClickListener(::commit)
    // One placeholder per category, types 0, 1 and 2. The empty path keeps them out of the lists
    // that commit builds.
    var list: ArrayList<DynamicBean> = ArrayList()
    for (i in 0..2) {
      var bean = DynamicBean()
      bean.type = i
      bean.path = ""
      bean.resource = when (i) {
        0 -> R.drawable.sup_material_1
        1 -> R.drawable.sup_material_2
        2 -> R.drawable.sup_material_3
        else -> R.drawable.sup_material_1
      }
      list.add(bean)
    }
    adapter?.items = list
    adapter?.setListener(object : CountCallback {
      override fun onCount(index: Int) {
        // The tapped item's type, not its index, decides the category, because photos and uploaded
        // files sit ahead of the placeholders.
        currentType = adapter?.items!![index].type
        takePhoto(photoOptions(9))
      }
    })


    intent.getStringExtra("type")
    var applyNo: String? = intent.getStringExtra("applyNo")
    intent.getStringExtra("icbcEtcCardId")
    // The audit lookup runs only when an application number was passed in.
    if (!applyNo.isNullOrEmpty()) loadAduitInfo(applyNo)
  }

  @AfterPermissionGranted(REQUEST_CODE)  //open work
  private fun openWork() {
    if (!EasyPermissions.hasPermissions(
        this,
        *permissions
      )
    ) {
      var permissions: Array<String> =
        arrayOf(
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
      EasyPermissions.requestPermissions(
        PermissionRequest.Builder(
          this,
          REQUEST_CODE,
          *permissions
        )
          .setRationale("申请权限")
          .setPositiveButtonText("确认")
          .setNegativeButtonText("取消")
          .build()
      )
    }
    // Invoked with run(), so the copy executes on the calling thread before the handler message is
    // handled.
    Thread(::copyFileToSDCARD).run()
  }

  private val handler: OpenDocHandler = OpenDocHandler()

  /**
   * Created as a field during activity construction, so it is bound to the looper of the thread
   * that built the activity. REQUEST_CODE doubles as the message code.
   */
  private inner class OpenDocHandler : Handler() {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      when (msg.what) {
        REQUEST_CODE -> {
          var file: File? = getExternalFilesDir(null)

          val ii = Intent(Intent.ACTION_VIEW)
          ii.addCategory(Intent.CATEGORY_DEFAULT)
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
              val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
              m.invoke(null)
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
          // Starts the viewer in its own task. If no installed app handles this document type, the
          // user gets a toast.
          ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          ii.setDataAndType(
            Uri.fromFile(File(file, "sup_material_agreement.docx")),
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
          )
          try {
            this@SupMaterialActivity.startActivity(ii)
          } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(this@SupMaterialActivity, "未找到可以打开该文档的应用", Toast.LENGTH_SHORT).show()
          }
        }
      }
    }
  }

  /**
   * Copies the bundled agreement into the app's external files directory in 4096-byte chunks. It
   * then sends REQUEST_CODE so the handler opens the copy.
   */
  private fun copyFileToSDCARD() {
    val fis: InputStream = assets.open("sup_material_agreement.docx")
    val path: File? = getExternalFilesDir(null)
    val fos = FileOutputStream(File(path, "sup_material_agreement.docx"))
    //设置每次读写的字节
    val buffer = ByteArray(1024 * 4)
    var len: Int
    // read returns -1 at end of stream, which ends the loop.
    while (fis.read(buffer, 0, buffer.size).also { len = it } > 0) {
      fos.write(buffer, 0, len)
      fos.flush()
    }
    fos.close()
    fis.close()
    handler.sendEmptyMessage(REQUEST_CODE)
  }

  override fun takeSuccess(images: ArrayList<LocalMedia>?) {
    var list: ArrayList<DynamicBean> = adapter?.items as ArrayList<DynamicBean>
    images?.forEach {
      val dynamicBean = DynamicBean()
      dynamicBean.type = currentType
      dynamicBean.path = it.availablePath
      // the three placeholder items stay at the end of the list
      list.add(list.size - 3, dynamicBean)
    }
    adapter?.items = list
  }

  override fun takeCancel() {
  }

  /**
   * Builds one path list per category. Placeholders and type -1 entries are excluded.
   */
  private fun commit(view: View) {
    val images = adapter?.items?.filter {
      !TextUtils.isEmpty(it.path) && it.type == 0
    }?.map {
      it.path
    }
    val images2 = adapter?.items?.filter {
      !TextUtils.isEmpty(it.path) && it.type == 1
    }?.map {
      it.path
    }
    val images3 = adapter?.items?.filter {
      !TextUtils.isEmpty(it.path) && it.type == 2
    }?.map {
      it.path
    }
    // Stops with a toast only when all three lists are empty. One photo in any category is enough
    // to submit.
    if (images?.size == 0 && images2?.size == 0 && images3?.size == 0) {
      Toast.makeText(this@SupMaterialActivity, "请至少提交一项补充材料。", Toast.LENGTH_SHORT).show()
      return
    }
    uploadFiles(images, images2, images3)
  }

  private fun uploadFiles(
    images: List<String>?,
    images2: List<String>?,
    images3: List<String>?
  ) {
    // Type, application number and card id are read again from the launching intent.
    checkCall = ApiClient().submitFiles(images, images2, images3,
      this@SupMaterialActivity.intent.getStringExtra("type"),
      this@SupMaterialActivity.intent.getStringExtra("applyNo"),
      "1",
      this@SupMaterialActivity.intent.getStringExtra("icbcEtcCardId"))
    showLoading()
    checkCall?.enqueue(object : Callback<Check> {
      // Any server response, success or not, shows a toast and closes the screen.
      override fun onResponse(call: Call<Check>?, response: Response<Check>?) {
        var body: Check? = response?.body()
        if (body?.success == true) {
          Toast.makeText(this@SupMaterialActivity, "上传成功", Toast.LENGTH_SHORT).show()
        } else {
          Toast.makeText(this@SupMaterialActivity, "上传失败", Toast.LENGTH_SHORT).show()
        }
        hideLoading()
        this@SupMaterialActivity.finish()
      }

      // On a network failure the screen stays open, so the user can submit again.
      override fun onFailure(call: Call<Check>?, t: Throwable?) {
        hideLoading()
      }
    })
  }
}
