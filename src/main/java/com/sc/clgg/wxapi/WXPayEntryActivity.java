package com.sc.clgg.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 微信回调入口，固定写法
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
