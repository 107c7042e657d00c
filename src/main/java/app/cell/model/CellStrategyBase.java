/*
 * Provides shared helpers for strategies in which Integer.MAX_VALUE, Long.MAX_VALUE for the global
 * cell id, or null means an unknown value. matches is a loose comparison that ignores unknown
 * fields, and the pickKnown methods fall back to a second value when the first is unknown.
 */
package app.cell.model;

import java.util.ArrayList;
import java.util.List;

public abstract class CellStrategyBase implements CellStrategy {

  /**
   * A null or empty array returns defaultVal itself. Otherwise a new boxed list is built in array
   * order.
   */
  protected List<Integer> intArrayOrDefault(int[] arr, List<Integer> defaultVal) {
    return arr == null || arr.length <= 0 ? defaultVal : toIntegerList(arr);
  }

  private List<Integer> toIntegerList(int[] arr) {
    List<Integer> intList = new ArrayList<>();
    for (int v : arr) {
      intList.add(v);
    }
    return intList;
  }

  @Override
  public boolean matches(CellStrategy o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    // Technology and registration must agree exactly. The measurements below only need to agree
    // when both sides know them; for example, a pci of 100 matches an unknown pci but not 101.
    if (getTechnology() != o.getTechnology()) {
      return false;
    }
    if (isRegistered() != o.isRegistered()) {
      return false;
    }
    if (!intMatches(getPci(), o.getPci())) {
      return false;
    }
    if (!intMatches(getRsrp(), o.getRsrp())) {
      return false;
    }
    if (!longMatches(getGlobalCellId(), o.getGlobalCellId())) {
      return false;
    }
    if (!intMatches(getRssi(), o.getRssi())) {
      return false;
    }
    if (!intMatches(getSignalLevel(), o.getSignalLevel())) {
      return false;
    }
    if (!intMatches(getRsrq(), o.getRsrq())) {
      return false;
    }
    return true;
  }

  private boolean intMatches(int value, int otherValue) {
    return value == Integer.MAX_VALUE || otherValue == Integer.MAX_VALUE || value == otherValue;
  }

  private boolean longMatches(long value, long otherValue) {
    return value == Long.MAX_VALUE || otherValue == Long.MAX_VALUE || value == otherValue;
  }

  protected int pickKnownInt(int value, int otherValue) {
    // pickKnownInt(Integer.MAX_VALUE, 5) gives 5, while pickKnownInt(3, 5) gives 3.
    return value == Integer.MAX_VALUE ? otherValue : value;
  }

  protected long pickKnownLong(long value, long otherValue) {
    return value == Long.MAX_VALUE ? otherValue : value;
  }

  protected String pickKnownString(String value, String otherValue) {
    return value == null ? otherValue : value;
  }
}
