/*
 * Eagerly created singleton holding the current service token, shared across threads.
 */
package login;

import token.ServiceToken;

/**
 * Holds the service token of the current sign-in; null until one is handed over.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    /**
     * volatile lets readers on other threads see a new token without locking; there is no
     * compare-and-set, so the last setter wins.
     */
    private volatile ServiceToken serviceToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public ServiceToken getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(ServiceToken serviceToken) {
        this.serviceToken = serviceToken;
    }
}
