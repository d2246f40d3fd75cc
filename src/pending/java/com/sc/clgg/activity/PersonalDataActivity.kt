/*
 * Shows a user's profile and lets it be edited. onCreate wires each field to its editor screen and
 * starts getPersonalData. That call stores the server's profile in the shared companion DATA and
 * fills the views. The editor screens are opened with startActivity, and onResume copies DATA's
 * text fields back into the views whenever this screen returns to the front. saveData sends DATA's
 * gender, names and signature to AccountRequest. The head image is chosen in ImageGridActivity,
 * uploaded in onActivityResult, and the returned url is shown with Glide.
 */
package com.sc.clgg.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.loader.ImageLoader
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.makeramen.roundedimageview.RoundedImageView
import com.sc.clgg.R
import com.sc.clgg.base.BaseActivity2
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.PersonalData
import com.sc.clgg.http.retrofit.AccountRequest
import com.sc.clgg.tool.helper.LogUtil

import org.jetbrains.anko.sdk25.coroutines.onClick

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File

class PersonalDataActivity : BaseActivity2() {

    /**
     * Picker singleton; it is configured again on every head-image tap rather than once in
     * onCreate.
     */
    var imagePicker: ImagePicker? = null
    /**
     * Last picked images: filled from the picker's result and handed back to it under the IMAGES
     * extra on the next launch.
     */
    internal var images: ArrayList<ImageItem>? = null
    /**
     * Kept only so onDestroy can cancel the fetch if it is still pending.
     */
    private var personalDataCall: Call<PersonalData>? = null
    private var saveCall: Call<Check>? = null

    companion object {
        /**
         * Lives in the companion, so it outlasts this activity. It can still hold a profile from
         * an earlier visit while a new fetch is pending.
         */
        var DATA: PersonalData.Data? = null
    }

    /**
     * Refreshes only the text fields from DATA, not the head image. On first launch this runs
     * before the fetch returns, so it shows whatever DATA already holds. A null DATA gives empty
     * text.
     */
    override fun onResume() {
        super.onResume()
        val data = PersonalDataActivity.DATA
        findViewById<TextView>(R.id.tv_signature).text = data?.clientSign
        findViewById<TextView>(R.id.tv_phone).text = data?.userName
        findViewById<TextView>(R.id.tv_nickname).text = data?.nickName
        findViewById<TextView>(R.id.tv_name).text = data?.realName
        // A gender of "1" or "0" picks one of the two labels. Null or any other value clears the
        // label, the same mapping getPersonalData uses.
        when (data?.gender) {
            "1" -> findViewById<TextView>(R.id.tv_sex).text = "男"
            "0" -> findViewById<TextView>(R.id.tv_sex).text = "女"
            else -> findViewById<TextView>(R.id.tv_sex).text = ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_data)
        setTitleText("个人资料")
        imagePicker = ImagePicker.getInstance()
        // The right title-bar button becomes the save action; the safe call skips this if the
        // layout has no such view.
        findViewById<TextView>(R.id.titlebar_right)?.let {
            it.text = "保存"
            it.onClick {
                saveData()
            }
        }
        // Each tap sets the picker's loader, crop style, 280x280 focus box and the other options
        // before opening the grid. Request code 100 ties the result to onActivityResult.
        findViewById<RoundedImageView>(R.id.iv_head).onClick {
            imagePicker?.setImageLoader(GlideImageLoader())   //设置图片加载器
            imagePicker?.dy(true)
            imagePicker?.dx(true)
            imagePicker?.dz(true)
            imagePicker?.mF(5)
            imagePicker?.dw(false)
            imagePicker?.setStyle(CropImageView.Style.RECTANGLE) //裁剪框的形状
            imagePicker?.setFocusWidth(280)
            imagePicker?.setFocusHeight(280)
            imagePicker?.mG(800)
            imagePicker?.mH(800)
            //打开图片选择
            val intent = Intent(this@PersonalDataActivity, ImageGridActivity::class.java)
            intent.putExtra("IMAGES", images)
            startActivityForResult(intent, 100)
        }
        findViewById<TextView>(R.id.tv_phone).onClick {
            val intent = Intent(this@PersonalDataActivity, ModifyAccountActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_sex).onClick {
            val intent = Intent(this@PersonalDataActivity, GenderActivity::class.java)
            // The current gender, name, nickname and signature are passed so each editor can start
            // from the stored value; the shared "type" extra tells NickNameActivity which field it
            // edits.
            intent.putExtra("gender", PersonalDataActivity.DATA?.gender)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_name).onClick {
            val intent = Intent(this@PersonalDataActivity, NickNameActivity::class.java).putExtra("type","name")
            intent.putExtra("name", PersonalDataActivity.DATA?.realName)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_nickname).onClick {
            val intent = Intent(this@PersonalDataActivity, NickNameActivity::class.java).putExtra("type","nickname")
            intent.putExtra("nickname", PersonalDataActivity.DATA?.nickName)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_signature).onClick {
            val intent = Intent(this@PersonalDataActivity, NickNameActivity::class.java).putExtra("type","signature")
            intent.putExtra("signature", PersonalDataActivity.DATA?.clientSign)
            startActivity(intent)
        }

        // Fetches the profile once per creation; later returns to this screen rely on onResume and
        // DATA instead.
        getPersonalData()

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode 1004 is handled; other result codes are ignored without any message.
        // Exceptions thrown inside, such as a failed cast, are logged and dropped.
        if (resultCode == 1004) {
            try {
                if (data != null && requestCode == 100) {
                    // Only the first item's path is uploaded, even if the result list holds more.
                    images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    LogUtil.e(images!![0].path + "")
                    // Upload failures are only logged and leave the current head image in place.
                    // This call is not stored in a field, so onDestroy does not cancel it.
                    AccountRequest().uploadHeadImage(File(images!![0].path)).enqueue(object: Callback<Check> {
                        override fun onResponse(call: Call<Check>?, response: Response<Check>?) {
                            val d = response?.body()
                            Log.v("Upload", "success\n"+Gson().toJson(d))
                            // Shows the image at the url the server returns, not the local file
                            // that was picked.
                            Glide.with(this@PersonalDataActivity)
                                    .load(d?.url)
                                    .into(findViewById<RoundedImageView>(R.id.iv_head))
                        }

                        override fun onFailure(call: Call<Check>?, t: Throwable?) {
                            Log.v("Upload", "onFailure")
                        }

                    })
                } else {
                    Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                LogUtil.d(e)
            }
        }
    }
    /**
     * Image loader the picker calls back into; both display methods ignore width and height and
     * let Glide size the image to the target view.
     */
    public class GlideImageLoader : ImageLoader {
        override fun clearMemoryCache() {
        }

        /**
         * Paths are local files, so they are wrapped in a file Uri before Glide loads them.
         */
        override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) { //显示图片的设置
            Glide.with(activity)
                    .load(Uri.fromFile(File(path)))
                    .into(imageView)
        }

        override fun displayImagePreview(
                activity: Activity,
                path: String,
                imageView: ImageView,
                width: Int,
                height: Int
        ) { //显示图片的设置
            Glide.with(activity)
                    .load(Uri.fromFile(File(path)))
                    .into(imageView)
        }
    }

    /**
     * On failure nothing happens and the views keep whatever onResume put there.
     */
    private fun getPersonalData(){
        personalDataCall = AccountRequest().getPersonalData()
        personalDataCall?.enqueue(object: Callback<PersonalData> {
            override fun onFailure(call: Call<PersonalData>?, t: Throwable?) {
            }
            override fun onResponse(call: Call<PersonalData>?, response: Response<PersonalData>?) {
                val data = response?.body()?.data
                // Overwrites the shared DATA, including with null when the body or its data is
                // missing. Both the editors and saveData read it afterwards.
                PersonalDataActivity.DATA = data
                Glide.with(this@PersonalDataActivity)
                        .load(data?.headImg)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(findViewById<RoundedImageView>(R.id.iv_head))
                findViewById<TextView>(R.id.tv_signature).text = data?.clientSign
                findViewById<TextView>(R.id.tv_phone).text = data?.userName
                findViewById<TextView>(R.id.tv_nickname).text = data?.nickName
                findViewById<TextView>(R.id.tv_name).text = data?.realName
                // The equals call on a nullable String returns false for a null gender, so null
                // falls through to the empty label.
                if (data?.gender.equals("1")){
                    findViewById<TextView>(R.id.tv_sex).text = "男"
                }else if (data?.gender.equals("0")){
                    findViewById<TextView>(R.id.tv_sex).text = "女"
                }else{
                    findViewById<TextView>(R.id.tv_sex).text = ""
                }
            }
        })
    }

    /**
     * Sends whatever DATA holds now, including edits made in the editor screens, and does not
     * re-read the views.
     */
    private fun saveData(){
        // Also true when DATA itself is null, so saving is refused until a profile with a gender
        // is loaded.
        if (PersonalDataActivity.DATA?.gender.isNullOrEmpty()){
            Toast.makeText(this@PersonalDataActivity, "请设置性别", Toast.LENGTH_SHORT).show()
            return
        }
        saveCall = AccountRequest().updatePersonalData(gender = PersonalDataActivity.DATA?.gender
                , nickname = PersonalDataActivity.DATA?.nickName
                , realname = PersonalDataActivity.DATA?.realName
                , sign = PersonalDataActivity.DATA?.clientSign)
        saveCall?.enqueue(object: Callback<Check> {

            override fun onFailure(call: Call<Check>?, t: Throwable?) {
                Toast.makeText(this@PersonalDataActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }

            // A missing body returns silently with no message. Success closes the screen, while a
            // false success flag leaves it open for another try.
            override fun onResponse(call: Call<Check>?, response: Response<Check>?) {
                val check = response?.body()
                if (check == null){
                    return
                }
                if (check.success){
                    Toast.makeText(this@PersonalDataActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    finish()
                }else{
                    Toast.makeText(this@PersonalDataActivity, "保存失败", Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    /**
     * Cancels the fetch and the save if they are still in flight when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        personalDataCall?.cancel()
        saveCall?.cancel()
    }
}
