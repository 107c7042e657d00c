/*
 * Extends the NR cell record with a list of band numbers. The list starts empty, is refreshed on
 * each identity update and is written to JSON as a "bands" array after the inherited fields.
 */
package app.cellinfo.nr;

import android.telephony.CellIdentityNr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NrCellInfoWithBands extends NrCellInfo {

  private List<Integer> bands;

  public NrCellInfoWithBands(boolean isActive, CellType connectionState) {
    super(isActive, connectionState);
    bands = new ArrayList<>();
  }

  @Override
  protected void addJsonFields(JSONObject json) throws JSONException {
    super.addJsonFields(json);
    json.put("bands", new JSONArray(bands));
  }

  @Override
  public NrCellInfoWithBands updateIdentity(CellIdentityNr identity) {
    super.updateIdentity(identity);
    // Runs after the inherited identity update, with the current list as the fallback passed to
    // intArrayOrDefault.
    bands = intArrayOrDefault(identity.getBands(), bands);
    return this;
  }

  @Override
  public NrCellInfoWithBands clone() {
    return new NrCellInfoWithBands(this);
  }

  public NrCellInfoWithBands(NrCellInfoWithBands origin) {
    super(origin);
    // The list reference is shared, so origin and copy see the same list until either one
    // reassigns it.
    bands = origin.bands;
  }
}
