/*
 * Readings are made in two steps: a MeasurementBuilder gathers values through setters that each
 * return the builder, so calls chain, and createMeasurement passes the builder to the private
 * constructor, which copies every field into a new Measurement; that constructor is the only way
 * to create one.
 */
package pl.rendator.sdk;

import java.util.Date;

/**
 * One reading of the network and the position, as the SDK reports it. Any field may be null.
 * wifiProvider has no setter, so it stays null.
 */
public class Measurement {
	/**
	 * Fields are final, so a Measurement never changes after construction, though the Date objects
	 * it holds are the same instances the builder was given.
	 */
	public final Date date;
	public final Date posDate;
	public final Integer posAccuracy;
	public final Double posLatitude;
	public final Double posLongitude;
	public final Boolean isRoaming;
	/**
	 * networkType and connectionType hold the SDK's enums; null means none was set.
	 */
	public final NetworkType networkType;
	public final String operator;
	public final String operatorCode;
	public final ConnectionType connectionType;
	public final String wifiProvider;
	public final String wifiSsid;
	public final String strength;
	public final Integer lac;
	public final Long cid;
	public final Integer arfcn;
	public final Integer pci;

	/**
	 * Reads the builder's private fields directly, which a nested class allows; later setter calls
	 * on the builder leave this Measurement unchanged.
	 */
	private Measurement(MeasurementBuilder builder) {
		this.date = builder.date;
		this.posDate = builder.posDate;
		this.posAccuracy = builder.posAccuracy;
		this.posLatitude = builder.posLatitude;
		this.posLongitude = builder.posLongitude;
		this.isRoaming = builder.isRoaming;
		this.networkType = builder.networkType;
		this.operator = builder.operator;
		this.operatorCode = builder.operatorCode;
		this.connectionType = builder.connectionType;
		this.wifiProvider = null;
		this.wifiSsid = builder.wifiSsid;
		this.strength = builder.strength;
		this.lac = builder.lac;
		this.cid = builder.cid;
		this.arfcn = builder.arfcn;
		this.pci = builder.pci;
	}

	/**
	 * Every field starts null, so any setter left uncalled yields a null field; the builder is
	 * never reset, so one builder can create several Measurements, each with the values set so
	 * far.
	 */
	public static class MeasurementBuilder {
		private Date date;
		private Date posDate;
		private Integer posAccuracy;
		private Double posLatitude;
		private Double posLongitude;
		private Boolean isRoaming;
		private NetworkType networkType;
		private String operator;
		private String operatorCode;
		private ConnectionType connectionType;
		private String wifiSsid;
		private String strength;
		private Integer lac;
		private Long cid;
		private Integer arfcn;
		private Integer pci;

		/**
		 * Each setter overwrites the earlier value, and passing null clears it.
		 */
		public MeasurementBuilder setDate(Date date) {
			this.date = date;
			return this;
		}

		public MeasurementBuilder setPosDate(Date posDate) {
			this.posDate = posDate;
			return this;
		}

		public MeasurementBuilder setPosAccuracy(Integer posAccuracy) {
			this.posAccuracy = posAccuracy;
			return this;
		}

		public MeasurementBuilder setPosLatitude(Double posLatitude) {
			this.posLatitude = posLatitude;
			return this;
		}

		public MeasurementBuilder setPosLongitude(Double posLongitude) {
			this.posLongitude = posLongitude;
			return this;
		}

		public MeasurementBuilder setIsRoaming(Boolean isRoaming) {
			this.isRoaming = isRoaming;
			return this;
		}

		public MeasurementBuilder setNetworkType(NetworkType networkType) {
			this.networkType = networkType;
			return this;
		}

		public MeasurementBuilder setOperator(String operator) {
			this.operator = operator;
			return this;
		}

		public MeasurementBuilder setOperatorCode(String operatorCode) {
			this.operatorCode = operatorCode;
			return this;
		}

		public MeasurementBuilder setConnectionType(ConnectionType connectionType) {
			this.connectionType = connectionType;
			return this;
		}

		public MeasurementBuilder setWifiSsid(String wifiSsid) {
			this.wifiSsid = wifiSsid;
			return this;
		}

		public MeasurementBuilder setStrength(String strength) {
			this.strength = strength;
			return this;
		}

		public MeasurementBuilder setLac(Integer lac) {
			this.lac = lac;
			return this;
		}

		public MeasurementBuilder setCid(Long cid) {
			this.cid = cid;
			return this;
		}

		public MeasurementBuilder setArfcn(Integer arfcn) {
			this.arfcn = arfcn;
			return this;
		}

		public MeasurementBuilder setPci(Integer pci) {
			this.pci = pci;
			return this;
		}

		/**
		 * Each call returns a new Measurement; for example, setLac(5) followed by two calls gives
		 * two distinct objects, both with lac 5.
		 */
		public Measurement createMeasurement() {
			return new Measurement(this);
		}
	}
}
