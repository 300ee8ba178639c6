package eu.evmenia.updatetool.db;

/**
 * One row of the Server table. The primary key and the preconfigured flag are fixed once the row
 * exists; name, URL and default flag can be edited.
 */
public class ServerDB {
    private int primaryKey;
    private String displayName;
    private String url;
    private boolean useAsDefault;
    private boolean preconfigured;

    public ServerDB(int primaryKey, String displayName, String url, boolean useAsDefault, boolean preconfigured) {
        this.primaryKey = primaryKey;
        this.displayName = displayName;
        this.url = url;
        this.useAsDefault = useAsDefault;
        this.preconfigured = preconfigured;
    }

    /**
     * For a server not yet stored; the database assigns its primary key.
     */
    public ServerDB(String displayName, String url, boolean useAsDefault, boolean preconfigured) {
        this(-1, displayName, url, useAsDefault, preconfigured);
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUseAsDefault() {
        return useAsDefault;
    }

    public void setUseAsDefault(boolean useAsDefault) {
        this.useAsDefault = useAsDefault;
    }

    public boolean isPreconfigured() {
        return preconfigured;
    }
}
