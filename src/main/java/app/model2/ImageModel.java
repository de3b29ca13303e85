/*
 * Immutable wrapper around a single image URL string.
 */
package app.model2;

/**
 * One image URL.
 */
public class ImageModel {
    private final String url;

    public ImageModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
