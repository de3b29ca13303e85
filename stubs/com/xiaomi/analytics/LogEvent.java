package com.xiaomi.analytics;

/** Stand-in for the analytics event types. */
public class LogEvent {
    public enum IdType { TYPE_GUID }
}
