package animation;

import android.view.View;
import android.widget.ListView;

/**
 * Animations of the floating action menu.
 */
public final class OptionsListAnimations {
    private static final long DURATION = 200L;

    private OptionsListAnimations() {
    }

    /**
     * Slides the options list in from the menu button (offset by the button's height) while fading
     * it in, or slides and fades it out and then hides it.
     */
    public static void animateOptionsList(int offset, final ListView optionsList, boolean show) {
        // Cancelling first stops a running hide from reaching its end action and hiding the list
        // after a new show.
        optionsList.animate().cancel();
        if (show) {
            optionsList.setVisibility(View.VISIBLE);
            optionsList.setAlpha(0.0f);
            // The list starts one button height below its resting place and moves up into it.
            optionsList.setTranslationY(offset);
            optionsList.animate().alpha(1.0f).translationY(0.0f).setDuration(DURATION).withEndAction(null).start();
        } else {
            optionsList.animate().alpha(0.0f).translationY(offset).setDuration(DURATION).withEndAction(() -> {
                optionsList.setVisibility(View.GONE);
                // Alpha and offset are reset after hiding, so the view is in its resting state
                // before the next show.
                optionsList.setAlpha(1.0f);
                optionsList.setTranslationY(0.0f);
            }).start();
        }
    }
}
