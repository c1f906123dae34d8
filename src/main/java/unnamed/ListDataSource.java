/*
 * Holds a keyframe list and builds a new KeyframeAnimation over it on each createValue call.
 */
package unnamed;

import java.util.List;

public class ListDataSource extends BaseListDataSource {

  public ListDataSource(List keyframes) {
    super(keyframes);
  }

  @Override public AnimatableValue createValue() {
    return new KeyframeAnimation(keyframes);
  }

}
