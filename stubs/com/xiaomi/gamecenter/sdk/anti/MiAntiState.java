package com.xiaomi.gamecenter.sdk.anti;

/** Replacement for the game-center SDK's play-time states, each with a fixed code. */
public enum MiAntiState {
    STATE_APP_BACKGROUND(0),
    STATE_APP_FOREGROUND(1),
    STATE_5_MIN_LEFT(2),
    STATE_10_MIN_LEFT(3),
    STATE_20_MIN_LEFT(4),
    STATE_NO_TIME_LEFT(5),
    STATE_5_MIN_TO_10_PM(6),
    STATE_10_MIN_TO_10_PM(7),
    STATE_20_MIN_TO_10_PM(8),
    STATE_CAN_NOT_PLAY(9),
    STATE_VISITOR_NO_TIME_LEFT(10);

    private final int code;

    MiAntiState(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    public static MiAntiState fromInt(int code) {
        for (MiAntiState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        throw new IllegalArgumentException("no play-time state " + code);
    }
}
