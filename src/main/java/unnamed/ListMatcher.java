package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Matches a list against the matchers in any order. Each matcher must accept a distinct element.
 */
public final class ListMatcher {
  private final List<tP1> matchers = new ArrayList<>();

  /**
   * Depth-first generation of every ordering of 0..n-1. n=3 yields 6 arrays, so the cost grows
   * factorially with the matcher count.
   */
  private static void permute(List<int[]> ip, int n, int[] p, int num) {
    if (num >= p.length) {
      ip.add(p.clone());
      return;
    }
    for (int i = 0; i < n; i++) {
      boolean same = false;
      for (int j = 0; j < num; j++) {
        if (i == p[j]) {
          same = true;
          break;
        }
      }
      if (!same) {
        p[num] = i;
        permute(ip, n, p, num + 1);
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

  public ListMatcher(tP1... vm) {
    Collections.addAll(matchers, vm);
  }

  public boolean add(tP1 vm) {
    return matchers.add(vm);
  }

  /**
   * Empty input gives an empty list, even when there are matchers; a size mismatch gives null.
   * Slot i of the result holds the matcher that accepted element i. Elements must be tP1.
   */
  public List match(List<?> vl) {
    if (vl.isEmpty()) {
      return new ArrayList<>();
    }
    if (vl.size() != matchers.size()) {
      return null;
    }
    List<int[]> choices = permutations(matchers.size());
    tP1[] result = new tP1[vl.size()];
    nextChoice:
    for (int[] choice : choices) {
      boolean match = true;
      for (int i = 0; i < matchers.size(); i++) {
        if (choice[i] < vl.size()) {
          match &= matchers.get(i).j((tP1) vl.get(choice[i]));
          if (match) {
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
