package com.zenrivio.protocol.response.message;

/**
 * 是否默认短信app的类
 */
public class CheckDefaultSMSApp
{
    // 是否默认短信app
    private boolean isDefaultSMSApp;

    // 是否需要重置短信app
    private boolean needResetSMSApp;

    // 是否支持短信
    private boolean surpportSMS;

    /**
     * @return the isDefaultSMSApp
     */
    public boolean isDefaultSMSApp()
    {
        // All three flags are false until their setters are called. These accessors drop the
        // field's is prefix, so as a JavaBean property this flag is named defaultSMSApp, not
        // isDefaultSMSApp.
        return isDefaultSMSApp;
    }

    /**
     * @param isDefaultSMSApp
     *            the isDefaultSMSApp to set
     */
    public void setDefaultSMSApp(boolean isDefaultSMSApp)
    {
        this.isDefaultSMSApp = isDefaultSMSApp;
    }

    /**
     * @return the needResetSMSApp
     */
    public boolean isNeedResetSMSApp()
    {
        return needResetSMSApp;
    }

    /**
     * @param needResetSMSApp
     *            the needResetSMSApp to set
     */
    public void setNeedResetSMSApp(boolean needResetSMSApp)
    {
        this.needResetSMSApp = needResetSMSApp;
    }

    /**
     * @return the surpportSMS
     */
    public boolean isSurpportSMS()
    {
        return surpportSMS;
    }

    /**
     * @param surpportSMS
     *            the surpportSMS to set
     */
    public void setSurpportSMS(boolean surpportSMS)
    {
        this.surpportSMS = surpportSMS;
    }
}
