package unnamed;

public final class MathUtil {
    /** Radians to hue units (degrees), so scaleAngle(2π) is one full turn of hue. */
    public static float scaleAngle(float radians) {
        return radians * 180.0F / 3.1415927F;
    }
}
