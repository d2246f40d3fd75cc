package com.sc.clgg.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.net.WxPayKt;
import app.util.PrefsHelper;
import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 微信回调入口，固定写法
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
    /**
     * A pay result is only the WeChat app's word: the order saved by wxPayNew is asked about at the backend, whose
     * answer wxPayStatus posts as WxPayEventNew. The screen then closes.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayKt.wxPayStatus(getApplicationContext(), PrefsHelper.getDefaultPreferences(this).getString("recentOrderNo", ""));
        }
        super.onResp(resp);
    }
}
