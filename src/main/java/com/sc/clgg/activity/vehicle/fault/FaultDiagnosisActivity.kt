/*
 * Sends the trimmed VIN from the input field for diagnosis and writes the outcome into one text
 * view: an error message, a no-fault note, or one line per fault code. The running call is kept so
 * that onDestroy can cancel it.
 */
package com.sc.clgg.activity.vehicle.fault

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Fault
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Fault diagnosis: the fault codes the backend reads for a vehicle's VIN (locate/faultdiagnose). */
class FaultDiagnosisActivity : BaseImmersionActivity() {
    private var call: Call<Fault>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fault_diagnosis)
        initTitle("故障诊断")
        val result = findViewById<TextView>(R.id.tv_fault_result)
        findViewById<Button>(R.id.btn_fault_diagnose).setOnClickListener {
            showLoading()
            call = ApiClient().diagnoseFault(findViewById<EditText>(R.id.et_fault_vin).text.toString().trim())
            call?.enqueue(object : Callback<Fault> {
                override fun onResponse(call: Call<Fault>, response: Response<Fault>) {
                    dismissLoading()
                    val body = response.body()
                    // The first matching branch wins. A missing body or success false shows the
                    // server message or the network text. Success with null or empty data shows
                    // the no-fault note. Otherwise each fault becomes "code desc" on its own line,
                    // so two faults give two lines.
                    result.text = when {
                        body == null || !body.success -> body?.msg ?: getString(R.string.network_anomaly)
                        body.data.isNullOrEmpty() -> "未发现故障"
                        else -> body.data!!.joinToString("\n") { "${it.code} ${it.desc}" }
                    }
                }

                override fun onFailure(call: Call<Fault>, t: Throwable) {
                    dismissLoading()
                    result.setText(R.string.network_anomaly)
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        call?.cancel()
    }
}
