/*
 * Global switch that turns ChannelHelper's debug and error logging on.
 */
package channel;

public abstract class DebugFlags {

    public static boolean debug = false;
}
