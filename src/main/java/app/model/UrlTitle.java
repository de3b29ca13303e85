package app.model;

/**
 * Plain holder for a title and a URL with no validation.
 */
public class UrlTitle {

    private String title;
    private String url;

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setTitle(String title2) {
        this.title = title2;
    }

    public void setUrl(String url2) {
        this.url = url2;
    }
}
