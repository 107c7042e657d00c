/*
 * Adds the timing advance, read in microseconds from the signal, to the banded NR cell record. It
 * starts at Integer.MAX_VALUE, is refreshed after the inherited signal fields and is written to
 * JSON and copied along with them.
 */
package app.cellinfo.nr;

import android.telephony.CellSignalStrengthNr;

import org.json.JSONException;
import org.json.JSONObject;

public class NrCellInfoWithTiming extends NrCellInfoWithBands {

  private int timingAdvance = Integer.MAX_VALUE;

  public NrCellInfoWithTiming(boolean isActive, CellType connectionState) {
    super(isActive, connectionState);
  }

  @Override
  public NrCellInfoWithTiming updateSignal(CellSignalStrengthNr sourceSignal) {
    super.updateSignal(sourceSignal);
    // As for the other readings, the current value is the fallback.
    timingAdvance = pickKnownInt(sourceSignal.getTimingAdvanceMicros(), timingAdvance);
    return this;
  }

  @Override
  protected void addJsonFields(JSONObject json) throws JSONException {
    super.addJsonFields(json);
    json.put("timingAdvance", timingAdvance);
  }

  @Override
  public NrCellInfoWithTiming clone() {
    return new NrCellInfoWithTiming(this);
  }

  public NrCellInfoWithTiming(NrCellInfoWithTiming origin) {
    super(origin);
    timingAdvance = origin.timingAdvance;
  }
}
