/*
 * A plain holder for a title and a URL, with no validation.
 */
package app.model;

public class UrlTitle {

    private String title;
    private String url;

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
