/*
 * Edits the nickname in a length-limited field and writes a non-blank result straight into the
 * shared profile held by PersonalDataActivity; the upload is left to that screen.
 */
package com.sc.clgg.activity.my.userinfo

import android.os.Bundle
import android.text.InputFilter
import android.widget.Toast
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import kotlinx.android.synthetic.main.activity_nick_name.*

/**
 * Edits the nickname (extras nickname, maxLength; cardType "nickname"). Saving puts it into PersonalDataActivity's
 * profile and marks it for upload, which PersonalDataActivity does when it resumes.
 */
class NickNameActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nick_name)
        initTitle("修改昵称")
        // Without a maxLength extra, the field allows 20 characters.
        et_nick_name.filters = arrayOf(InputFilter.LengthFilter(intent.getIntExtra("maxLength", 20)))
        et_nick_name.setText(intent.getStringExtra("nickname"))
        tv_nick_save.setOnClickListener {
            val name = et_nick_name.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // If the shared profile is null, the name is dropped without notice, yet the refresh
            // flag is still set and the page still closes.
            PersonalDataActivity.personalData?.nickName = name
            PersonalDataActivity.needRefresh = true
            finish()
        }
    }
}
