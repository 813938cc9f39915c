/*
 * One listed file: its name, path, size in bytes and last-modified time in epoch milliseconds,
 * which FileListAdapter formats for display. There are no checks, so unset fields read as null or
 * zero.
 */
package app.model;

/**
 * A saved file as the saved-files screen lists it.
 */
public class DocFileItem {
    private String name;
    private String path;
    private long size;
    private long lastModified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
