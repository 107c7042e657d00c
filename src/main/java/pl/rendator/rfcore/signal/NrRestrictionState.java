/*
 * Maps integer NR state codes to enum constants; fromCode returns NONE for null and for any code
 * outside 0 to 3.
 */
package pl.rendator.rfcore.signal;

import androidx.annotation.Nullable;

public enum NrRestrictionState {
  NONE(0),
  RESTRICTED(1),
  NOT_RESTRICTED(2),
  CONNECTED(3);

  public final int code;

  NrRestrictionState(int code) {
    this.code = code;
  }

  public static NrRestrictionState fromCode(@Nullable Integer code) {
    if (code == null) {
      return NONE;
    }
    for (NrRestrictionState value : NrRestrictionState.values()) {
      if (value.code == code) {
        return value;
      }
    }
    return NONE;
  }

}
