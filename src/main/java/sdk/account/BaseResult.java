/*
 * Base for results: a success flag that stays false until set, plus an error code.
 */
package sdk.account;

public abstract class BaseResult {

    public boolean ok = false;
    public String errorCode = "";
}
