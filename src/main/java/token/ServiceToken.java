/*
 * Immutable wrapper around one token string, which may be null.
 */
package token;

/**
 * The service token of a sign-in.
 */
public class ServiceToken {
    private final String token;

    public ServiceToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
