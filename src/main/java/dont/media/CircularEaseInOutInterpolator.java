/*
 * Circular ease-in-out: the first half of the duration follows an accelerating quarter circle and
 * the second half a decelerating one.
 */
package dont.media;

import com.daimajia.easing.BaseEasingMethod;

public class CircularEaseInOutInterpolator extends BaseEasingMethod {
  public CircularEaseInOutInterpolator(float duration) {
    super(duration);
  }

  @Override public Float calculate(float t, float b, float c, float d) {
    // t is rescaled to half-durations. At t = d/2 it becomes 1, takes the second branch, and gives
    // b + c/2.
    if ((t /= d / 2) < 1)
      return -c / 2 * ((float) Math.sqrt(1 - t * t) - 1) + b;
    return c / 2 * ((float) Math.sqrt(1 - (t -= 2) * t) + 1) + b;
  }
}
