package com.xiaomi.gamecenter.reportsdk;

/** Replacement for the report SDK's report kinds. */
public enum ReportType {
    PAY, UPDATE, LOGIN
}
