package attributes;

import resource.ids.ResourceIds;

/**
 * Attribute sets read by the custom widgets with obtainStyledAttributes.
 */
public final class StyleableAttrs {

    /**
     * Index 0: the path of the font file under assets/fonts.
     */
    public static final int[] CUSTOM_FONT_TEXT_VIEW = ResourceIds.ATTRS_SET_B;
    /**
     * The edit text and the button use the same set, so their index 0 is also the font path.
     */
    public static final int[] CUSTOM_FONT_EDIT_TEXT = ResourceIds.ATTRS_SET_B;
    public static final int[] CUSTOM_FONT_BUTTON = ResourceIds.ATTRS_SET_B;

    /**
     * Index 0: the drawable drawn in place of the radio button (android:drawable).
     */
    public static final int[] RADIO_IMAGE_BUTTON = {android.R.attr.drawable};

    /**
     * Not instantiable; only the arrays are used.
     */
    private StyleableAttrs() {
    }
}
