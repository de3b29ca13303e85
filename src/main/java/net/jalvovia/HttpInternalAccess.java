/*
 * Declares abstract operations over types from the org.cocos2dx.okhttp3 and connection packages. A
 * single public static field holds the implementation that callers go through. The class has no
 * bodies, so every behavior depends on the object stored in instance.
 */
package net.jalvovia;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import connection.ConnectionPool;
import connection.ConnectionStream;
import connection.Transmitter;

import org.cocos2dx.okhttp3.a0_2;
import org.cocos2dx.okhttp3.i_2;
import org.cocos2dx.okhttp3.j_2;
import org.cocos2dx.okhttp3.q_2;
import org.cocos2dx.okhttp3.u_2;
import org.cocos2dx.okhttp3.w_2;
import org.cocos2dx.okhttp3.y_2;

public abstract class HttpInternalAccess {
    /**
     * Public, mutable and null until assigned. Calling through it while null throws
     * NullPointerException.
     */
    public static HttpInternalAccess instance;

    public abstract void addLenient(q_2.a_2 builder, String line);

    public abstract void addLenient(q_2.a_2 builder, String name, String value);

    public abstract void applyConnectionSpec(j_2 connectionSpec, SSLSocket sslSocket, boolean isFallback);

    public abstract int code(y_2.a_2 builder);

    public abstract boolean isConnectionReusable(i_2 connectionPool, ConnectionStream connection);

    /**
     * Takes a pool, an address and a Transmitter, and returns a Socket rather than a connection.
     */
    public abstract Socket deduplicate(i_2 connectionPool, org.cocos2dx.okhttp3.a_2 address, Transmitter transmitter);

    public abstract boolean equalsNonHost(org.cocos2dx.okhttp3.a_2 a, org.cocos2dx.okhttp3.a_2 b);

    /**
     * Looks up a ConnectionStream by pool, address, Transmitter and route.
     */
    public abstract ConnectionStream get(i_2 connectionPool, org.cocos2dx.okhttp3.a_2 address, Transmitter transmitter, a0_2 route);

    public abstract org.cocos2dx.okhttp3.d_2 newWebSocketCall(u_2 client, w_2 request);

    public abstract void put(i_2 connectionPool, ConnectionStream connection);

    public abstract ConnectionPool routeDatabase(i_2 connectionPool);

    public abstract Transmitter streamAllocation(org.cocos2dx.okhttp3.d_2 call);

    /**
     * Takes an IOException and returns one, so callers can throw the returned exception.
     */
    public abstract IOException timeoutExit(org.cocos2dx.okhttp3.d_2 call, IOException e);

}
