/*
 * Shows a bottom-anchored dialog with a non-cyclic wheel of relationship labels and reports the
 * chosen one over the default EventBus. The wheel listener keeps the label and its index in step
 * in two fields. Tapping the completion view posts both as a RelationshipEvent and dismisses the
 * dialog.
 */
package app.contact.dialog

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.contrarywind.view.WheelView
import com.sc.clgg.R
import com.sc.clgg.bean.RelationshipEvent
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import org.greenrobot.eventbus.EventBus

class SelectRelDiaFragment : DialogFragment() {

    /**
     * Index 0 is what the wheel shows before any scroll. The index posted with the event is a
     * position in this list, so reordering entries changes what receivers get.
     */
    private val relationshipList = arrayListOf("亲属关系", "父", "母", "子", "女", "丈夫", "妻子", "其他")
    /**
     * Starts equal to relationshipList[0], with relatInt at 0, so tapping completion without
     * scrolling posts entry 0 and index 0.
     */
    private var relatStr = "亲属关系"
    private var relatInt = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits here rather than in onCreateView. STYLE_NO_TITLE drops the title area.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_rel, container, false)
        initView(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            val layoutParams = window!!.attributes
            // Full width, content height and bottom gravity together make the dialog sit along the
            // bottom edge of the screen.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            //此处可以设置dialog显示的位置为底部
            dialog!!.window!!.attributes = layoutParams
            val decorView = dialog!!.window!!.decorView
            // Requests dark status bar icons and lets the layout extend behind the status bar.
            val option: Int = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            // Window.statusBarColor exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= 21) {
                dialog!!.window!!.statusBarColor = Color.TRANSPARENT
            }
        }
    }

    private fun initView(view: View) {
        val wheelView: WheelView = view.findViewById(R.id.wheelview)
        val tvCompletion: TextView = view.findViewById(R.id.tv_completion)

        // Non-cyclic, so scrolling stops at the first and last entries instead of wrapping around.
        wheelView.setCyclic(false)
        wheelView.adapter = ArrayWheelAdapter(relationshipList)
        wheelView.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Both fields are updated together so they always name the same entry; for
                // example, index 3 stores the fourth label and 3.
                relatStr = relationshipList[index]
                relatInt = index
            }
        })

        tvCompletion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Posts whatever was selected last. Only subscribers registered with the default
                // EventBus receive it.
                EventBus.getDefault().post(RelationshipEvent(relatStr, relatInt))
                dismiss()
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
