/*
 * Immutable holder of one hooked call: its arguments, receiver, kind, index and signature types.
 */
package app.hotfix;

/**
 * The values of one hooked call.
 */
public class HookTask {
    public final Object[] args;
    public final Object self;
    public final boolean isStatic;
    public final int index;
    public final Class[] paramTypes;
    public final Class returnType;

    /**
     * The arrays are kept, not copied, so later changes by the caller show through.
     */
    public HookTask(Object[] args, Object self, boolean isStatic, int index, Class[] paramTypes, Class returnType) {
        this.args = args;
        this.self = self;
        this.isStatic = isStatic;
        this.index = index;
        this.paramTypes = paramTypes;
        this.returnType = returnType;
    }
}
