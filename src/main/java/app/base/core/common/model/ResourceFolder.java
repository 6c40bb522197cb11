package app.base.core.common.model;

/**
 * A folder of the app's resources, known by its path.
 */
public class ResourceFolder {
    /**
     * Set once. The folder's path never changes.
     */
    private final String path;

    public ResourceFolder(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
