package results;

/**
 * Key material fetched from the key service.
 */
public final class KeyMaterialResult extends TaskResult {
    private final String material;

    /**
     * Code 0; the material is kept as the given string.
     */
    public KeyMaterialResult(String material) {
        super(0);
        this.material = material;
    }

    public final String getMaterial() {
        return this.material;
    }
}
