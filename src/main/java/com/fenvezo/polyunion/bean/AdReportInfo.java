/*
 * Builds and sends tracking reports for one ad placement on four events: request, show, click and
 * close. Each report starts from a URL template given to the constructor and runs it through
 * AdUtil.replaceIdMacros. It then swaps literal placeholder tokens for runtime values, appends a
 * query suffix with errorCode, criteriaId, sdkSearchId and a fixed sdk_ver, and passes the result
 * to AdUtil.httpGet. The Async variants queue the same work on AdView.THREAD_POOL. errorCode,
 * criteriaId and startTime are read when the report is built, so their setters must run before the
 * report goes out.
 */
package com.fenvezo.polyunion.bean;

import android.content.Context;

import com.fenvezo.polyunion.view.AdUtil;
import com.fenvezo.union.AdView;

public class AdReportInfo {
    private String slotId = "";

    String appId = "";
    String posId = "";
    float price = 0f;
    int sourceId = -1;

    String platform = "";
    String clickReportUrl = "";
    String showReportUrl = "";
    String requestReportUrl = "";
    String closeReportUrl = "";

    /**
     * The constructor never sets errorCode or criteriaId, so -1 and -100 go into every report
     * unless setErrorCode or setCriteriaId is called first.
     */
    int errorCode = -1;
    int criteriaId = -100;
    String sdkSearchId = "";

    boolean expressAd;

    public AdReportInfo(String appId, String posId, String slotId,
                        String sdkSearchId, float price,
                        int sourceId, String platform,
                        String clickReportUrl, String showReportUrl, String requestReportUrl, String closeReportUrl,boolean expressAd) {
        this.appId = appId;
        this.posId = posId;
        this.slotId = slotId;
        this.sdkSearchId = sdkSearchId;
        this.price = price;
        this.sourceId = sourceId;
        this.platform = platform;
        this.clickReportUrl = clickReportUrl;
        this.showReportUrl = showReportUrl;
        this.requestReportUrl = requestReportUrl;
        this.closeReportUrl = closeReportUrl;
        this.expressAd = expressAd;
    }

    /**
     * Sends the click report on AdView.THREAD_POOL instead of the caller's thread.
     */
    public void reportClickAsync(final Context context, final String realPkg) {
        // The report runs later on a pool thread, which holds on to the given Context until it
        // finishes; isShake is always passed as true.
        AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                reportClick(context, realPkg, true);
            }
        });
    }

    /**
     * 点击上报
     */
    public void reportClick(Context context, String realPkg, boolean isShake) {
        // If AdUtil.isNotBlank rejects the click template, no URL is built and no request is made.
        if (!AdUtil.isNotBlank(clickReportUrl)) {
            return;
        }
        String httpUrl = clickReportUrl;
        httpUrl = AdUtil.replaceIdMacros(httpUrl);

        // String.replace swaps every occurrence of the token. Click and show reports always send
        // "true" here, while reportRequest sends its isReturnSub argument.
        if (httpUrl.contains("is_return_sub")) {
            String value = String.valueOf(true);
            httpUrl = httpUrl.replace("is_return_sub", value);
        }

        // When realPkg is blank, the literal token packagename stays in the URL.
        if (httpUrl.contains("packagename")) {
            if (AdUtil.isNotBlank(realPkg)) {
                httpUrl = httpUrl.replace("packagename", realPkg);
            }
        }

        if (httpUrl.contains("req_param_sub")) {
            httpUrl = httpUrl.replace("req_param_sub", AdView.getOtherDspReqparams(context, slotId, realPkg));
        }
        // The suffix starts with '&', so the template should already have a query string. For
        // example, the defaults append &errorcode=-1&criteriaId=-100 before sdksearchid and
        // sdk_ver.
        httpUrl = httpUrl + "&errorcode=" + getErrorCode() + "&criteriaId=" + getCriteriaId() + "&sdksearchid=" + getSdkSearchId() + "&sdk_ver=" + "3.3.4";
        AdUtil.httpGet(context, httpUrl);
    }

    public void reportShowAsync(final Context context, final String realPkg) {
        AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                reportShow(context, realPkg, true);
            }
        });
    }

    /**
     * 曝光上报
     */
    public void reportShow(Context context, String realPkg, boolean isShake) {
        if (!AdUtil.isNotBlank(showReportUrl)) {
            return;
        }
        String httpUrl = showReportUrl;
        httpUrl = AdUtil.replaceIdMacros(httpUrl);

        if (httpUrl.contains("is_return_sub")) {
            String value = String.valueOf(true);
            httpUrl = httpUrl.replace("is_return_sub", value);
        }

        if (httpUrl.contains("packagename")) {
            if (AdUtil.isNotBlank(realPkg)) {
                httpUrl = httpUrl.replace("packagename", realPkg);
            }
        }

        if (httpUrl.contains("req_param_sub")) {
            httpUrl = httpUrl.replace("req_param_sub", AdView.getOtherDspReqparams(context, slotId, realPkg));
        }
        httpUrl = httpUrl + "&errorcode=" + getErrorCode() + "&criteriaId=" + getCriteriaId() + "&sdksearchid=" + getSdkSearchId() + "&sdk_ver=" + "3.3.4";
        AdUtil.httpGet(context, httpUrl);
    }

    /**
     * Marks when the request started, for resreqdifftime in reportRequest. It stays 0 until
     * setStartTime is called.
     */
    long startTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * resreqdifftime is measured when the pooled task runs, not when reportRequestAsync is called,
     * so queueing delay is counted in it.
     */
    public void reportRequestAsync(final Context context, final boolean isReturnSub, final String realPkg,final String sdkError) {
        AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                reportRequest(context, isReturnSub, realPkg,sdkError, true);
            }
        });
    }

    /**
     * 请求上报
     */
    public void reportRequest(Context context, boolean isReturnSub, String realPkg,String sdkError, boolean isShake) {
        if (!AdUtil.isNotBlank(requestReportUrl)) {
            return;
        }
        String httpUrl = requestReportUrl;
        httpUrl = AdUtil.replaceIdMacros(httpUrl);
        // Tokens are replaced only when the template contains ADREQ; otherwise is_return_sub,
        // packagename and req_param_sub are sent literally.
        if (httpUrl.contains("ADREQ")) {
            if (httpUrl.contains("is_return_sub")) {
                String value = String.valueOf(isReturnSub);
                httpUrl = httpUrl.replace("is_return_sub", value);
            }

            if (httpUrl.contains("packagename")) {
                if (AdUtil.isNotBlank(realPkg)) {
                    httpUrl = httpUrl.replace("packagename", realPkg);
                }
            }
            if (httpUrl.contains("req_param_sub")) {
                httpUrl = httpUrl.replace("req_param_sub", AdView.getOtherDspReqparams(context, slotId, realPkg));
            }
        }

        // For example, startTime 1000 and a current time of 1350 give resreqdifftime=350. An unset
        // startTime of 0 sends the full current epoch milliseconds.
        long time = System.currentTimeMillis();

        // A blank sdkError is sent as "success", so sdkerror always has a value.
        if(!AdUtil.isNotBlank(sdkError)){
            sdkError = "success";
        }
        httpUrl = httpUrl + "&errorcode=" + getErrorCode() + "&criteriaId=" + getCriteriaId() + "&sdkerror="+sdkError
                +"&sdksearchid=" + getSdkSearchId()+"&resreqdifftime="+(time-startTime) + "&sdk_ver=" + "3.3.4";
        AdUtil.httpGet(context, httpUrl);
    }

    public void reportCloseAsync(final Context context, final String realPkg) {
        AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                reportClose(context, realPkg, true);
            }
        });
    }

    /**
     * 关闭上报
     */
    public void reportClose(Context context, String realPkg, boolean isShake) {
        if (!AdUtil.isNotBlank(closeReportUrl)) {
            return;
        }
        String httpUrl = closeReportUrl;
        httpUrl = AdUtil.replaceIdMacros(httpUrl);

        // Close reports replace tokens only when the template contains CLOSE, and they have no
        // is_return_sub step.
        if (httpUrl.contains("CLOSE")) {
            if (httpUrl.contains("packagename")) {
                if (AdUtil.isNotBlank(realPkg)) {
                    httpUrl = httpUrl.replace("packagename", realPkg);
                }
            }

            if (httpUrl.contains("req_param_sub")) {
                httpUrl = httpUrl.replace("req_param_sub", AdView.getOtherDspReqparams(context, slotId, realPkg));
            }
        }
        httpUrl = httpUrl + "&errorcode=" + getErrorCode() + "&criteriaId=" + getCriteriaId() + "&sdksearchid=" + getSdkSearchId() + "&sdk_ver=" + "3.3.4";

        AdUtil.httpGet(context, httpUrl);
    }

    public String getSdkSearchId() {
        return sdkSearchId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setCriteriaId(int criteriaId) {
        this.criteriaId = criteriaId;
    }

    public int getCriteriaId() {
        return criteriaId;
    }

    public boolean isExpressAd() {
        return expressAd;
    }

    public String getAppId() {
        return appId;
    }

    public String getPosId() {
        return posId;
    }

    public float getPrice() {
        return price;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getPlatform() {
        return platform;
    }
}
