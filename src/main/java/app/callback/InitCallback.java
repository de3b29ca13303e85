package app.callback;

/**
 * Init callback type of the SDK settings.
 */
public interface InitCallback {
}
