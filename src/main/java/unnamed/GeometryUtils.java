/*
 * Converts rotation angles to quarter-turn counts and applies an Android Matrix to integer points
 * and rectangles in place. Both mapping helpers copy the values into float form, map them, then
 * truncate the results back to int.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class GeometryUtils {

  /**
   * Accepts only the exact values 0, 90, 180 and 270; anything else, such as -90 or 360, throws.
   */
  public static int toQuarterTurns(int rotateDegrees) {
    switch (rotateDegrees) {
      case 0:
        return 0;
      case 90:
        return 1;
      case 180:
        return 2;
      case 270:
        return 3;
      default:
        throw new IllegalArgumentException("Invalid rotation: " + rotateDegrees);
    }
  }

  public static void mapPoints(Point[] points, Matrix matrix) {
    // Packs the points as interleaved x,y pairs, so point i sits at indexes 2i and 2i+1, the
    // layout Matrix.mapPoints expects.
    float[] coordinates = new float[points.length * 2];
    for (int i = 0; i < points.length; i++) {
      Point p = points[i];
      coordinates[i * 2] = p.x;
      coordinates[(i * 2) + 1] = p.y;
    }

    matrix.mapPoints(coordinates);

    for (int i = 0; i < points.length; i++) {
      Point p = points[i];
      // The int cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
      p.set((int) coordinates[i * 2], (int) coordinates[(i * 2) + 1]);
    }
  }

  public static void mapRect(Rect rect, Matrix matrix) {
    RectF mapped = new RectF(rect);
    // After a rotation the result is the axis-aligned bounding box of the mapped corners, not the
    // rotated shape.
    matrix.mapRect(mapped);
    rect.set(
      (int) mapped.left,
      (int) mapped.top,
      (int) mapped.right,
      (int) mapped.bottom);
  }
}
