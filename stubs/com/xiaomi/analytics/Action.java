package com.xiaomi.analytics;

/** Stand-in for an analytics action. */
public class Action {
}
