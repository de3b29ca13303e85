/*
 * Provides one shared ReportService backed by an RPC delegate, both created on the first call that
 * has a non-null context. report converts the app info into a DataReportRequest, sends it through
 * the delegate, and maps the reply to AccountInfo. logCollect passes the content straight to the
 * delegate.
 */
package app.report;

import android.content.Context;

import app.rpc.ReportRpc;
import app.rpc.ReportRpcFactory;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import sdk.account.AccountInfo;
import sdk.account.RequestMapper;
import sdk.account.SdkInitializer;

import org.json.JSONException;

public class ReportClient implements ReportService {

    public static ReportService instance = null;
    public static ReportRpc delegate = null;

    /**
     * A null context returns null and creates nothing. After the first creation, both arguments
     * are ignored and the stored instance is returned.
     */
    public static ReportService getInstance(Context context, String str) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            delegate = ReportRpcFactory.create(context, str);
            instance = new ReportClient();
        }
        return instance;
    }

    @Override
    public AccountInfo report(SdkInitializer appInfo) throws InterruptedException {
        DataReportRequest request = RequestMapper.toDataReportRequest(appInfo);
        return RequestMapper.toAccountInfo(delegate.reportData(request));
    }

    @Override
    public boolean logCollect(String content) throws JSONException {
        return delegate.logCollect(content);
    }
}
