package app.common;

public abstract class Constants {

    /**
     * default value for timeout
     */
    public static int defaultTimeout = 1000;

}
