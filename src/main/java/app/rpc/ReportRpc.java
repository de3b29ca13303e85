/*
 * Client interface of the report gateway: one call sends a data report, the other sends collected
 * log text.
 */
package app.rpc;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report gateway: the gateway's JSON answer, or null / false when it cannot be reached.
 */
public interface ReportRpc {
    JSONObject reportData(DataReportRequest request);

    /**
     * May throw JSONException while the request body is built.
     */
    boolean logCollect(String content) throws JSONException;
}
