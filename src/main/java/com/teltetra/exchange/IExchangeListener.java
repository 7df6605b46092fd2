package com.teltetra.exchange;

/**
 * ExchangeBase的回调接口
 */
public interface IExchangeListener {
    /**
     * 请求开始前（UI线程），每次start调用一次
     */
    void beforeThreadRun();

    /**
     * 请求结束后在工作线程中解析数据，不能操作界面
     */
    void onParseDataRun(ExchangeBean result);

    /**
     * 请求结束后（UI线程），失败时result.getStatus()为-1
     */
    void onAfterUIRun(ExchangeBean result);

    /**
     * ExchangeBase.stop()之后返回的请求（UI线程）
     */
    void onCancelLoad(String action);
}
