package com.alipay.tscenter.biz.rpc.report.general.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the report gateway's request model. */
public class DataReportRequest {
    public String bizType;
    public Map<String, String> bizData = new HashMap<>();
}
