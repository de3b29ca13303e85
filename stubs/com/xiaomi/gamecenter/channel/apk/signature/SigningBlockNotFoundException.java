package com.xiaomi.gamecenter.channel.apk.signature;

import com.xiaomi.gamecenter.channel.st.qw.ChannelReadException;

/** Stand-in for the channel reader's exception: the APK has no readable signing block. */
public class SigningBlockNotFoundException extends ChannelReadException {
    public SigningBlockNotFoundException(String message) {
        super(message);
    }
}
