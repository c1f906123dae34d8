/*
 * Pairs items one-to-one with tP1 matchers. It tries every assignment of matchers to items until
 * the j call returns true for every pairing, then returns the matchers reordered to line up with
 * the items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ListMatcher {
  private final List<tP1> matchers = new ArrayList<>();

  /**
   * Depth-first generation of every ordering of 0..n-1 in lexicographic order. For n = 3 it yields
   * 012, 021, 102, 120, 201, 210, so n matchers give n! candidates.
   */
  private static void permute(List<int[]> results, int n, int[] current, int num) {
    if (num >= current.length) {
      results.add(current.clone());
      return;
    }
    for (int i = 0; i < n; i++) {
      boolean same = false;
      for (int j = 0; j < num; j++) {
        if (i == current[j]) {
          same = true;
          break;
        }
      }
      if (!same) {
        current[num] = i;
        permute(results, n, current, num + 1);
      }
    }
  }

  private List<int[]> permutations(int n) {
    List<int[]> permutations = new ArrayList<>();
    permute(permutations, n, new int[n], 0);
    return permutations;
  }

  public ListMatcher() {
  }

  public ListMatcher(tP1... matchers) {
    Collections.addAll(this.matchers, matchers);
  }

  public boolean add(tP1 matcher) {
    return matchers.add(matcher);
  }

  public List match(List<?> items) {
    if (items.isEmpty()) {
      return new ArrayList<>();
    }
    // An empty item list returns an empty list even when matchers exist; any other size mismatch
    // returns null.
    if (items.size() != matchers.size()) {
      return null;
    }
    List<int[]> choices = permutations(matchers.size());
    tP1[] result = new tP1[items.size()];
    nextChoice:
    for (int[] choice : choices) {
      boolean match = true;
      for (int i = 0; i < matchers.size(); i++) {
        if (choice[i] < items.size()) {
          match &= matchers.get(i).j((tP1) items.get(choice[i]));
          if (match) {
            // result is indexed by item position, so result[k] ends up as the matcher that passed
            // for item k.
            result[choice[i]] = matchers.get(i);
          } else {
            continue nextChoice;
          }
        }
      }
      if (match) {
        return Arrays.asList(result);
      }
    }
    return null;
  }
}
