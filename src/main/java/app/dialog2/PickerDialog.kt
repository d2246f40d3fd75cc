/*
 * Turns each item into a label, then builds and shows the picker around the caller's listener. The
 * picker is kept so dismiss can close it, and dismiss before any show does nothing.
 */
package app.dialog2

import android.app.Activity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sc.clgg.bean.PickerBean
import com.sc.clgg.bean.UserBean
import com.sc.clgg.bean.WebInstallBean

/** One-column option picker over a list of named items; the listener gets the chosen index. */
class PickerDialog {
    private var picker: OptionsPickerView<String>? = null

    fun show(context: Activity, data: List<*>, isName: Boolean, listener: OnOptionsSelectListener) {
        // Labels stay in data order, so the index the listener gets points into data; a null name
        // shows as an empty string.
        val names = data.map {
            when (it) {
                is PickerBean -> it.name ?: ""
                is UserBean -> it.name ?: ""
                is WebInstallBean -> it.name ?: ""
                else -> it.toString()
            }
        }
        // isName only switches the title text, and each call replaces the kept picker.
        picker = OptionsPickerBuilder(context, listener).setTitleText(if (isName) "选择持卡人" else "请选择").build<String>().also {
            it.setPicker(names, null, null)
            it.show()
        }
    }

    fun dismiss() {
        picker?.dismiss()
    }
}
