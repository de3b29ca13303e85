/*
 * Mutable holder of three public strings; any of them may be null, and RequestMapper turns null
 * into an empty string.
 */
package sdk.account;

/**
 * The account report's input: the game's app id and the signed-in user with its token.
 */
public class SdkInitializer {
    public String appId;
    public String userId;
    public String token;
}
