/*
 * Shows the trade message screen from fragment_finance. On devices below KitKat it reshapes the
 * title bar, and on newer ones the layout is left untouched.
 */
package app.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseFragment
import app.login.statusBarHeight
import app.util.ScreenUtils
import com.sc.clgg.R

/**
 * 交易消息
 */
class FinanceFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_finance

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_finance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Below API 19 the title's padding is cleared, and its height becomes 64dp converted to
        // pixels minus the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<TextView>(R.id.title).setPadding(0, 0, 0, 0)

            requireView().findViewById<TextView>(R.id.title).layoutParams.height = ScreenUtils.dp2px(requireActivity(), 64F) - statusBarHeight(requireActivity())
        }
    }

}
