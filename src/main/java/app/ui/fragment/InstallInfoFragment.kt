/*
 * Shows a list of installation-info form rows built from two string arrays, followed by extra
 * CarModel rows taken from the host InfoCertificationNewActivity. The row at index 4 folds those
 * extra rows in and out, the row at index 2 opens the host's city picker, and
 * saveCertificationInfo copies rows 0 to 3 into the host's certificationInfo.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CarModelAdapter
import app.login.CityPickerHelper
import com.sc.clgg.R
import com.sc.clgg.activity.etc.opencard.InfoCertificationNewActivity
import com.sc.clgg.bean.CarModel
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener

class InstallInfoFragment : Fragment(), OnItemClickListener<CarModel> {

    private var adapter: CarModelAdapter? = null

    /**
     * Extra rows from the host; initItems appends them, and the row at index 4 removes or re-adds
     * them.
     */
    private var infoItems: ArrayList<CarModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_installation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside InfoCertificationNewActivity the extra rows stay empty.
        if (activity is InfoCertificationNewActivity) {
            val activity = activity as InfoCertificationNewActivity?
            infoItems = activity!!.getInfoDetails()
        }
        if (context == null) return
        adapter = CarModelAdapter(context!!)
        adapter?.setOnItemClickListener(this)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        initItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Row mapping by index: rows 0 and 1 are type 3 with a divider, 2 is type 5 (address picker),
     * 3 is type 1 without a divider, 4 is type 7 (toggle, top, no divider), and any later rows are
     * type 3.
     */
    private fun initItems() {
        val title = resources.getStringArray(R.array.post_install_array)
        val hint = resources.getStringArray(R.array.post_install_hint_array)
        var itemType: Int
        var i = 0
        for (item in title) {
            val carModel = CarModel()
            carModel.title = item ?: ""
            if (i == 3 || i == 4) {
                itemType = 0
                carModel.hasDivider = false
            } else {
                itemType = 3
                carModel.hasDivider = true
            }
            carModel.top = i == 4
            carModel.itemType = if (i == 2) {
                5
            } else if (i == 3) {
                1
            } else if (i == 4) {
                7
            } else {
                itemType
            }
            // The hint array must have at least as many entries as the title array, or this index
            // throws.
            carModel.hint = hint[i]
            carModel.value = ""
            adapter?.add(carModel)
            i++
        }
        // The extra rows start shown, so the toggle row's angle is set to 180 to match; getItem(4)
        // needs at least five title rows.
        adapter?.addAll(infoItems)
        adapter?.getItem(4)?.rotation_angle = 180
    }

    override fun onItemClick(model: CarModel?, view: View) {
        // Only editable rows react; the clicked view takes focus first.
        if (model != null && model.isEdit) {
            view.requestFocus()
            var rotation: Int
            when (model.itemType) {
                5 -> {
                    registerAddressListener()
                }

                7 -> {
                    // Toggles the extra info items and flips the arrow
                    if (model.rotation_angle == 0) {
                        adapter?.addAll(infoItems)
                        rotation = 180
                    } else {
                        for (item in infoItems) {
                            adapter?.remove(item)
                        }
                        rotation = 0
                    }
                    model.rotation_angle = rotation
                    // Redraws the toggle row so its arrow shows the new angle.
                    adapter?.notifyItemChanged(4)
                }
            }
        }
    }

    /**
     * Shows the host's city picker and writes the pick into row 2 as "province city area",
     * separated by spaces.
     */
    private fun registerAddressListener() {
        if (activity !is InfoCertificationNewActivity) return
        val infoActivity = activity as InfoCertificationNewActivity
        infoActivity.pickerViewHelper.showPicker(
            infoActivity,
            object : CityPickerHelper.OnCityPickListener {
                override fun onCityPicked(province: String, city: String, area: String) {
                    adapter?.apply {
                        val model = getItem(2)
                        model?.let {
                            model.value = "$province $city $area"
                            adapter?.notifyItemChanged(2)
                        }
                    }
                }
            },
        )
    }

    /**
     * Writes row 0 as the recipient name and row 1 as the phone, then joins rows 2 and 3 with no
     * separator as the address; it does nothing unless the context is
     * InfoCertificationNewActivity.
     */
    fun saveCertificationInfo() {
        if (context !is InfoCertificationNewActivity) {
            return
        }
        val recipients = adapter?.getItem(0)?.value

        (context as InfoCertificationNewActivity).certificationInfo?.recipientsName = recipients

        (context as InfoCertificationNewActivity).certificationInfo?.recipientsPhone = adapter?.getItem(1)?.value

        val province = adapter?.getItem(2)?.value
        val area = adapter?.getItem(3)?.value
        val address = province + area
        (context as InfoCertificationNewActivity).certificationInfo?.recipientsAddress = address
    }
}
