package app.resources.ids;

// Holds a single generated resource id.
public final class ResourceIdsBeta {
    /**
     * Set in the static block, so not a constant expression for switch labels.
     */
    public static final int resourceId;

    static {
        resourceId = 2131231266;
    }
}
