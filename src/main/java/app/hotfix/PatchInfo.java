/*
 * Holds a patch's file path, version number and validity flag.
 */
package app.hotfix;

public class PatchInfo {
    public String path;
    public int version;
    public boolean valid;
}
