/*
 * Receives the result that WeChat sends back after a payment. onCreate hands the launching intent
 * to a newly created API handle with this activity as handler, then finishes at once, so nothing
 * is shown. onResp acts only on a pay response with ERR_OK, by calling Sparezi.wxzfok(). Cancelled
 * or failed payments, and all requests, are ignored.
 */
package com.talrorio.qytk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.talrorio.qytk.R;
import com.talrorio.qytk.Sparezi;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands the pay result to this activity (the SDK's convention for wxapi.WXPayEntryActivity).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, getString(R.string.wxappid), false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //支付成功刷新
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Sparezi.wxzfok();
        }
    }
}
