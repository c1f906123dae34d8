/*
 * Static helpers that set horizontal and vertical scroll limits and a virtual-descendant source on
 * an AccessibilityRecord, each passing its arguments straight to the record's matching setter.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordHelper {
   public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
      record.setMaxScrollX(maxScrollX);
   }

   public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
      record.setMaxScrollY(maxScrollY);
   }

   public static void setRecordSource(AccessibilityRecord record, View root, int virtualDescendantId) {
      record.setSource(root, virtualDescendantId);
   }
}
