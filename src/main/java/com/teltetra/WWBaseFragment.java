/*
 * Fragment base pairing exchangeBase requests with a loading dialog. The dialog appears in
 * beforeThreadRun. It goes away after a result or a cancel, once exchangeBase.getConnectCount()
 * returns 0. The dialog comes from setLoadingDialog; while it is null, showing and hiding are
 * skipped.
 */
package com.teltetra;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.teltetra.exchange.ExchangeBase;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.exchange.IExchangeListener;

/**
 * Fragment：带网络请求（exchangeBase）与加载框的基类
 */
public class WWBaseFragment extends Fragment implements IExchangeListener {
    /**
     * 网络请求，子类onCreate之前已创建
     */
    protected ExchangeBase exchangeBase = new ExchangeBase();

    /**
     * 加载框：请求开始时显示，最后一个请求返回或取消后隐藏
     */
    private Dialog loadingDialog;

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void beforeThreadRun() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        // Subclasses that override this must call super for the dialog to be hidden.
        hideLoadingDialog();
    }

    @Override
    public void onCancelLoad(String action) {
        hideLoadingDialog();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Fragment.onDestroy is public, hence no protected here. Requests are stopped and any
        // showing dialog is dismissed before super.onDestroy.
        exchangeBase.stop();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
