/*
 * Carries either a value or an error from a parse step. It is built only through the two factory
 * methods, so each instance sets one field and leaves the other null.
 */
package network;

import com.xiaomi.ad.common.network.Error;

public class ApiResult {
    private final Error error;
    private final Object value;

    private ApiResult(Object value) {
        this.value = value;
        this.error = null;
    }

    private ApiResult(Error error) {
        this.value = null;
        this.error = error;
    }

    public static ApiResult failure(Error iAdError) {
        return new ApiResult(iAdError);
    }

    public static ApiResult success(Object obj) {
        return new ApiResult(obj);
    }

    public Error getError() {
        return this.error;
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * success(null) stores neither field, so it counts as a failure even though getError returns
     * null.
     */
    public boolean isSuccess() {
        return this.value != null && this.error == null;
    }
}
