/*
 * Declares an empty class with no state or behaviour.
 */
package connection;

public class ConnectionStream {
}
