package com.xiaomi.gamecenter.channel.st.qw;

/** Stand-in for the channel reader's base exception. */
public class ChannelReadException extends Exception {
    public ChannelReadException(String message) {
        super(message);
    }
}
