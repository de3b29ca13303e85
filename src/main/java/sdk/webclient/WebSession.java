package sdk.webclient;

/**
 * The session a page runs in.
 */
public class WebSession {
}
