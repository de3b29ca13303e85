/*
 * Two calls keyed the same way: tryInvoke answers with a boolean, invoke with the hooked call's
 * result object.
 */
package app.hotfix;

/**
 * The patch side of one hooked method, addressed by the key "::<isStatic>:<index>". Arguments carry
 * self last for instance calls.
 */
public interface HookCallback {
    boolean tryInvoke(String key, Object[] args);

    Object invoke(String key, Object[] args);
}
