package org.cocos2dx.okhttp3;

/** Stand-in type of the bundled HTTP library; no member is used. */
public class u_2 {
}
