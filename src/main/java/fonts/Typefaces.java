/*
 * Lazily creates and caches typefaces for the whole process in static fields, either loaded from
 * bundled font assets or created from system font families. Each getter builds its typeface on the
 * first call and returns the same instance afterwards. The Context is read only on that first call
 * per asset font, to reach the app's assets.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

@SuppressWarnings("unused")
@Deprecated()
public final class Typefaces {
  /**
   * Volatile so a typeface assigned on one thread is seen fully built by threads that read it
   * later.
   */
  private static volatile Typeface dinMedium;
  private static volatile Typeface robotoCondensedBold;
  private static volatile Typeface robotoCondensedRegular;
  private static volatile Typeface robotoBlack;
  private static volatile Typeface sansSerif;
  private static volatile Typeface sansSerifBold;
  private static volatile Typeface sansSerifLight;
  private static volatile Typeface sansSerifMedium;
  private static volatile Typeface sansSerifThin;

  public static Typeface getDinMedium(Context context) {
    // A context is needed only while the field is still null; later calls ignore the argument.
    if (Typefaces.dinMedium == null)
      Typefaces.dinMedium =
          Typeface.createFromAsset(context.getAssets(), "fonts/DINOT-Medium.otf");

    return Typefaces.dinMedium;
  }

  /**
   * Only Typeface.BOLD gets the bold face; any other style, ITALIC for example, falls to the
   * default branch and gets the normal face.
   */
  public static Typeface getSansSerif(int style) {
    switch (style) {
      case Typeface.BOLD:
        if (Typefaces.sansSerifBold == null)
          Typefaces.sansSerifBold = Typeface.create("sans-serif", Typeface.BOLD);

        return Typefaces.sansSerifBold;
      default:
        if (Typefaces.sansSerif == null)
          Typefaces.sansSerif = Typeface.create("sans-serif", Typeface.NORMAL);

        return Typefaces.sansSerif;
    }
  }

  public static Typeface getRobotoBlack(Context context) {
    if (Typefaces.robotoBlack == null)
      Typefaces.robotoBlack =
          Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");

    return Typefaces.robotoBlack;
  }

  public static Typeface getRobotoCondensedBold(Context context) {
    if (Typefaces.robotoCondensedBold == null)
      Typefaces.robotoCondensedBold =
          Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");

    return Typefaces.robotoCondensedBold;
  }

  public static Typeface getRobotoCondensedRegular(Context context) {
    if (Typefaces.robotoCondensedRegular == null)
      Typefaces.robotoCondensedRegular =
          Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");

    return Typefaces.robotoCondensedRegular;
  }

  public static Typeface getSansSerifLight() {
    if (Typefaces.sansSerifLight == null)
      Typefaces.sansSerifLight =
          Typeface.create("sans-serif-light", Typeface.NORMAL);

    return Typefaces.sansSerifLight;
  }

  public static Typeface getSansSerifMedium() {
    if (Typefaces.sansSerifMedium == null)
      Typefaces.sansSerifMedium =
          Typeface.create("sans-serif-medium", Typeface.NORMAL);

    return Typefaces.sansSerifMedium;
  }

  public static Typeface getSansSerifThin() {
    if (Typefaces.sansSerifThin == null)
      Typefaces.sansSerifThin =
          Typeface.create("sans-serif-thin", Typeface.NORMAL);

    return Typefaces.sansSerifThin;
  }
}
