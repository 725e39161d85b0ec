/*
 * Static helpers: linear interpolation used by the drawer arrow's geometry, and plain string
 * concatenation.
 */
package app.arrow;

public final class MathUtils {

  /**
   * Returns offset + (value - start)·scale; lerp(10, 4, 0.5, 4) = 7.
   */
  public static float lerp(float value, float start, float scale, float offset) {
    return ((value - start) * scale) + offset;
  }

  public static String concat(String str1, String str2) {
    return new StringBuilder(str1).append(str2).toString();
  }
}
