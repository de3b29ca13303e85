/*
 * A single check that decides whether a given package is allowed.
 */
package app.anti;

public interface AntiChecker {
    boolean isAllowed(String pkg);
}
