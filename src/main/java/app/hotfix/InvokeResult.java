/*
 * Records whether a hook took over a call and the value it returned.
 */
package app.hotfix;

public class InvokeResult {
    public boolean handled;
    public Object result;
}
