/*
 * Defines the common contract for cell readings, whether a single cell or a cell paired with a
 * primary. It covers radio measurements, link parts and JSON export, plus an accept method that
 * lets a CellInfoMapper choose its update path by the concrete type.
 */
package app.cell.model;

import org.json.JSONObject;

import app.cell.convert.CellInfoMapper;

public interface CellStrategy {

  Technology getTechnology();

  boolean isRegistered();

  int getPci();

  int getRsrp();

  long getGlobalCellId();

  JSONObject toJson();

  int getRssi();

  int getSignalLevel();

  int getRsrq();

  int getCqi();

  CellType getCellType();

  boolean isDualConnectivity();

  CellStrategy getPrimary();

  long getCreatedAt();

  int getTac();

  int getLinkPart(int partNumber);

  boolean matches(CellStrategy other);

  CellStrategy accept(CellInfoMapper mapper, Object cellInfo);

  enum CellType {
    UNKNOWN(Integer.MAX_VALUE),
    NONE(0),
    PRIMARY(1),
    SECONDARY(2);

    /**
     * UNKNOWN ranks highest with Integer.MAX_VALUE, NONE lowest at 0, and PRIMARY ranks before
     * SECONDARY.
     */
    public final int rank;
    CellType(int rank) {
      this.rank = rank;
    }
  }

  enum Technology {
    UNKNOWN("unknown"),
    CDMA("cdma"),
    _2G("2G"),
    _3G("3G"),
    _4G("4G"),
    _5G("5G");

    // these are used in the json, so lets hold them steady.
    private final String label;

    Technology(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

}
