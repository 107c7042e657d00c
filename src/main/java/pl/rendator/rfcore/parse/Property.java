/*
 * Binds one named field of a ParseObjectWrapper record to a typed value held in memory, and moves
 * that value between the holder, the record and JSON. Each Property registers itself with its
 * wrapper when constructed. setValue updates the holder and by default writes through to the
 * record, reload pulls the value back from the record, loadFrom reads it from JSON and writeTo
 * exports it. Subclasses supply the per-type conversions through ParseHelper and the four checks
 * isValid, isCleanable, syncPin and canSave, where reference, user and file properties do real
 * work such as saving a referenced object or uploading a file.
 */
package pl.rendator.rfcore.parse;

import com.google.gson.reflect.TypeToken;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.logging.Log2;
import app.parse.ParseObjectWrapper;
import app.registry.ParseHelper;
import app.registry.ParseHelper.FileAttachment;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.usage.ApplicationUsage;

public abstract class Property<T>{
	
	/**
	 * Keeps a Property's current value; the holder alone decides what happens when set receives
	 * null.
	 */
	public static interface ValueHolder<T>{
		public T get();
		public void set(T value);
	}
	
	/**
	 * Holder whose default is used both as the initial value and as the replacement for null, e.g.
	 * a box built with FALSE returns to FALSE after set(null).
	 */
	public static class ValueBox<T> implements ValueHolder<T>{
		private T value;
		private final T defaultValue;
		
		public ValueBox() {
			this(null);
		}
		
		public ValueBox(T defaultVal) {
			this.defaultValue = defaultVal;
			this.value = defaultVal;
		}
		
		public T get(){
			return value;
		}
		
		// a null value falls back to the default
		public void set(T newValue){
			if(newValue != null) {
				value = newValue;
			}
			else {
				value = defaultValue;
			}
		}
		
		/**
		 * Compares the held value with the other object itself, so a box holding 5L equals Long 5L
		 * but not a second box holding 5L.
		 */
		@Override
		public boolean equals(Object other) {
			if(value == null) return other == null;
			return value.equals(other);
		}
		@Override
		public int hashCode() {
			if(value == null) return 0;
			return value.hashCode();
		}
		
		
	}
	
	/**
	 * The record this property reads and writes; fixed at construction.
	 */
	private final ParseObjectWrapper wrapper;
	private ValueHolder<T> holder;
	/**
	 * Key used both in the record and in JSON.
	 */
	private final String name;
	
	/**
	 * addProperty is called on the wrapper here, so it must be non-null; because this runs inside
	 * the superclass constructor, subclass fields such as objectClass or type are still unset
	 * during that call.
	 */
	protected Property(ValueHolder<T> holder, ParseObjectWrapper wrapper, String name){
		this.holder = holder;
		this.wrapper = wrapper;
		this.name = name;
		wrapper.addProperty(this);
	}
	
	public T getValue(){
		return holder.get();
	}
	
	public String getName(){
		return name;
	}
	
	protected String getClassName(){
		return wrapper.getClassName();
	}
	
	/**
	 * Asks the wrapper whether this field's key has unsaved changes.
	 */
	public boolean isDirty(){
		if(wrapper == null) return false;
		return wrapper.isDirty(name);
	}
	
	@Override
	public boolean equals(Object other) {
		if(other instanceof Property) other = ((Property<?>) other).getValue();
		if(holder == null) 
			return other == null;
		return holder.equals(other);
	}
	
	/**
	 * Goes through holder.set, so a null read from the record becomes the holder's default;
	 * nothing is written back.
	 */
	public void reload(){
		holder.set(readFromRecord(wrapper, name));
	}
	
	/**
	 * The four abstract conversions take the name explicitly so one implementation serves any key.
	 */
	protected abstract T readFromRecord(ParseObjectWrapper wrapper, String name);
	protected abstract void writeToRecord(ParseObjectWrapper wrapper, String name, T value);
	protected abstract T readField(JSONObject json, String name);
	
	@Override
	public int hashCode() {
		if(holder == null) return 0;
		return holder.hashCode();
	}
	
	public abstract boolean isValid();
	public abstract boolean isCleanable();
	public abstract boolean syncPin();
	
	/**
	 * Writes the holder's current value, including a default that replaced null, to the record
	 * without changing the holder.
	 */
	public void save(){
		 store(holder.get());
	}	
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(getName()).append(": ").append(getValue());
		return buf.toString();
	}
	
	/**
	 * Writes through to the record as well as updating the holder.
	 */
	public void setValue(T value){
		setValue(value, true);
	}
	
	protected void store(T value){
		writeToRecord(wrapper, name, value);
	}
	
	/**
	 * The holder applies its null rule but store receives newValue unchanged: setValue(null) on a
	 * BooleanProperty leaves the holder at FALSE yet writes null to the record.
	 */
	public void setValue(T newValue, boolean storeChanges){
		this.holder.set(newValue);
		if(storeChanges) store(newValue);
	}
	
	// the value is stored to the record only when the list is null or names this property
	public void loadFrom(JSONObject json, List<String> exclusions){
		// With exclusions ["a"], field "b" is loaded into the holder only and the record keeps its
		// old value, while field "a" is also stored.
		T val = readField(json, name);
		setValue(val, exclusions == null || exclusions.contains(name));
	}
	
	/**
	 * Exports the holder's value, so a default that replaced null is written rather than null.
	 */
	public void writeTo(JSONObject json){
		writeField(json, name, holder.get());
	}
	
	/**
	 * Implementations below may save a referenced object or upload a file within timeoutMs; false
	 * means the value is not ready to be saved.
	 */
	public abstract boolean canSave(int timeoutMs);

	public abstract void writeField(JSONObject json, String name, T value);
	
	/**
	 * Base for values with no referenced objects or files, so all four checks simply report true.
	 */
	public static abstract class PrimitiveProperty<T> extends Property<T>{

		public PrimitiveProperty(ValueHolder<T> holder, ParseObjectWrapper obj, String name) {
			super(holder, obj, name);
		}

		@Override
		public boolean canSave(int timeoutMs) {
			return true;
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public boolean isCleanable() {
			return true;
		}

		@Override
		public boolean syncPin() {
			return true;
		}
		
	}
	
	/**
	 * Defaults to FALSE, so a missing field in JSON or the record loads as false.
	 */
	public static class BooleanProperty extends PrimitiveProperty<Boolean>{

		public BooleanProperty(ParseObjectWrapper obj, String name) {
			super(new ValueBox<Boolean>(Boolean.FALSE), obj, name);
		}

		@Override
		protected Boolean readField(JSONObject json, String name) {
			return ParseHelper.optBoolean(json, name);
		}

		@Override
		protected Boolean readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readBoolean(wrapper, name);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, Boolean value) {
			ParseHelper.putValue(wrapper, name, value);
		}

		@Override
		public void writeField(JSONObject json, String name, Boolean value) {
			ParseHelper.putOrNull(json, name, value);
		}
		
	}
	
	/**
	 * Defaults to 0, so a null read from JSON or the record becomes 0.
	 */
	public static class LongProperty extends PrimitiveProperty<Long>{

		public LongProperty(ParseObjectWrapper obj, String name) {
			super(new ValueBox<Long>(Long.valueOf(0)), obj, name);
		}

		@Override
		protected Long readField(JSONObject json, String name) {
			return ParseHelper.optLong(json, name);
		}

		@Override
		protected Long readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readLong(wrapper, name);
		}


		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, Long value) {
			ParseHelper.putValue(wrapper, name, value);
		}

		@Override
		public void writeField(JSONObject json, String name, Long value) {
			ParseHelper.putOrNull(json, name, value);
		}
		
	}
	
	/**
	 * Defaults to 0; the second constructor lets a caller supply a holder with another default.
	 */
	public static class IntegerProperty extends PrimitiveProperty<Integer>{

		public IntegerProperty(ParseObjectWrapper obj, String name) {
			this(new ValueBox<Integer>(Integer.valueOf(0)), obj, name);
		}
		
		public IntegerProperty(ValueHolder<Integer> holder, ParseObjectWrapper obj, String name) {
			super(holder, obj, name);
		}

		@Override
		protected Integer readField(JSONObject json, String name) {
			return ParseHelper.optInt(json, name);
		}

		@Override
		protected Integer readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readInt(wrapper, name);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, Integer value) {
			ParseHelper.putValue(wrapper, name, value);
		}

		@Override
		public void writeField(JSONObject json, String name, Integer value) {
			ParseHelper.putOrNull(json, name, value);
		}
		
	}
	
	/**
	 * Defaults to 0.0; unlike most types, JSON output goes through putDouble rather than
	 * putOrNull.
	 */
	public static class DoubleProperty extends PrimitiveProperty<Double>{

		public DoubleProperty(ParseObjectWrapper obj, String name) {
			this(new ValueBox<Double>(Double.valueOf(0)), obj, name);
		}
		
		public DoubleProperty(ValueHolder<Double> holder, ParseObjectWrapper obj, String name) {
			super(holder, obj, name);
		}

		@Override
		protected Double readField(JSONObject json, String name) {
			return ParseHelper.optDouble(json, name);
		}

		@Override
		protected Double readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readDouble(wrapper, name);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, Double value) {
			ParseHelper.putValue(wrapper, name, value);
		}

		@Override
		public void writeField(JSONObject json, String name, Double value) {
			ParseHelper.putDouble(json, name, value);
		}
		
	}
	
	/**
	 * No default, so null stays null in the holder.
	 */
	public static class StringProperty extends PrimitiveProperty<String>{

		public StringProperty(ParseObjectWrapper obj, String name) {
			this(new ValueBox<String>(), obj, name);
		}
		
		public StringProperty(ValueBox<String> holder, ParseObjectWrapper obj, String name) {
			super(holder, obj, name);
		}

		@Override
		protected String readField(JSONObject json, String name) {
			return ParseHelper.optString(json, name);
		}

		@Override
		protected String readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readString(wrapper, name);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, String value) {
			ParseHelper.putValue(wrapper, name, value);
		}

		@Override
		public void writeField(JSONObject json, String name, String value) {
			ParseHelper.putOrNull(json, name, value);
		}
		
	}
	
	/**
	 * No default; the JSON value is stored in the record as a whole object under the name.
	 */
	public static class JsonObjectProperty extends PrimitiveProperty<JSONObject>{

		public JsonObjectProperty(ParseObjectWrapper obj, String name) {
			this(new ValueBox<JSONObject>(), obj, name);
		}
		
		public JsonObjectProperty(ValueBox<JSONObject> holder, ParseObjectWrapper obj, String name) {
			super(holder, obj, name);
		}
		
		@Override
		protected JSONObject readField(JSONObject json, String name) {
			return ParseHelper.optJsonObject(json, name);
		}

		@Override
		protected JSONObject readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readJsonObject(wrapper, name);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, JSONObject value) {
			ParseHelper.putValue(wrapper, name, value);
		}

		@Override
		public void writeField(JSONObject json, String name, JSONObject value) {
			ParseHelper.putOrNull(json, name, value);
		}
		
	}
	
	/**
	 * No default; dates go to JSON through putDate rather than putOrNull.
	 */
	public static class DateProperty extends PrimitiveProperty<Date>{

		public DateProperty(ParseObjectWrapper obj, String name) {
			super(new ValueBox<Date>(), obj, name);
		}

		@Override
		protected Date readField(JSONObject json, String name) {
			return ParseHelper.optDate(json, name);
		}

		@Override
		protected Date readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readDate(wrapper, name);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, Date value) {
			ParseHelper.putValue(wrapper, name, value);
		}

		@Override
		public void writeField(JSONObject json, String name, Date value) {
			ParseHelper.putDate(json, name, value);
		}
		
	}
	
	/**
	 * Converts through a Gson Type held per instance, so generic types keep their type arguments
	 * in all four conversions.
	 */
	public static abstract class TypedProperty<T> extends PrimitiveProperty<T>{
		
		private final Type type;

		
		public TypedProperty(ParseObjectWrapper obj, String name, Type type) {
			this(new ValueBox<T>(), obj, name, type);
		}

		public TypedProperty(ValueHolder<T> holder, ParseObjectWrapper obj, String name, Type type) {
			super(holder, obj, name);
			this.type = type;
		}

		@Override
		protected T readField(JSONObject json, String name) {
			return ParseHelper.readGson(json, name, type);
		}

		@Override
		protected T readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readGsonFrom(wrapper, name, type);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, T value) {
			ParseHelper.putTyped(wrapper, name, value, type);
		}

		@Override
		public void writeField(JSONObject json, String name, T value) {
			ParseHelper.putTypedJson(json, name, value, type);
		}
		
	}
	
	public static class ApplicationUsageProperty extends TypedProperty<ApplicationUsage>{
		/**
		 * Built once for the class from an anonymous TypeToken subclass and shared by every
		 * instance.
		 */
		private static final Type TYPE = new TypeToken<ApplicationUsage>() {
		}.getType();
		
		public ApplicationUsageProperty(ParseObjectWrapper obj, String name) {
			super(obj, name, TYPE);
		}
	}
	
	/**
	 * Reference to a Composite record, handled by the ParseObjectProperty logic.
	 */
	public static class CompositeProperty extends ParseObjectProperty<Composite>{
		
		public CompositeProperty(ParseObjectWrapper obj, String name){
			super(Composite.class, obj, name);
		}
	}	
	
	/**
	 * Value is another BaseParseObject record; objectClass tells ParseHelper which class to build
	 * when reading.
	 */
	public static class ParseObjectProperty<T extends BaseParseObject> extends Property<T>{

		private final Class<T> objectClass;


		public ParseObjectProperty(Class<T> cls, ParseObjectWrapper obj, String name) {
			this(cls, new ValueBox<T>(), obj, name);
		}

		
		public ParseObjectProperty(Class<T> cls, ValueHolder<T> holder, ParseObjectWrapper obj, String name) {
			super(holder, obj, name);
			objectClass = cls;
		}

		@Override
		protected T readField(JSONObject json, String name) {
			return ParseHelper.readParseObjectAs(json, name, objectClass);
		}

		@Override
		public boolean isValid() {
			T value = getValue();
			if(value == null) {
				return true;
			}
			if(value.isPinned()) return true;
			return ParseHelper.encodeParseObject(value);
		}

		@Override
		public boolean isCleanable() {
			return true;
		}

		// replaces a pinned value with the object currently stored under its pin id
		@SuppressWarnings("unchecked")
		@Override
		public boolean syncPin() {
			T pinnable = getValue();
			if(pinnable == null) return true;
			
			if(!pinnable.isPinned()) return true;
			
			// A result that is not a ParseObjectWrapper, including null, clears the reference.
			Pinnable loaded = ParseHelper.loadPinned(pinnable.getPinId());
			if(loaded instanceof ParseObjectWrapper){
				// isDirty() is the write-through flag, so the record is updated only when this
				// field is already marked dirty. The cast to T is erased and checks nothing here.
				setValue((T)loaded, isDirty());
			}
			else setValue(null, isDirty());
			return true;
		}

		
		@Override
		protected T readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readParseObjectFrom(wrapper, name, objectClass);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, T object) {
			ParseHelper.putValue(wrapper, name, object);
		}

		@Override
		public void writeField(JSONObject json, String name, T object) {
			ParseHelper.putParseObject(json, name, object);			
		}

		@Override
		public boolean canSave(int timeoutMs) {
			ParseObjectWrapper referenced = getValue();
			if(referenced != null) {
				if(referenced.isDirty()){
					return ParseHelper.saveObject(referenced, timeoutMs);
				}
			}
			return true;
		}
		
	}

	public static class TargetProperty extends ParseObjectProperty<Target>{
		
		/**
		 * Defaults to Target.DEFAULT_TARGET, so set(null) or a missing field restores that target
		 * instead of null.
		 */
		public TargetProperty(ParseObjectWrapper obj, String name) {
			super(Target.class, new ValueBox<Target>(Target.DEFAULT_TARGET), obj, name);			
		}
	}
	
	public static class DeviceProperty extends ParseObjectProperty<Device>{
		
		public DeviceProperty(ParseObjectWrapper obj, String name) {
			super(Device.class, obj, name);			
		}
	}
	
	public static class YoutubeProperty extends ParseObjectProperty<Youtube>{
		
		public YoutubeProperty(ParseObjectWrapper obj, String name){
			super(Youtube.class, obj, name);
		}
	}	
	
	public static class VkontakteProperty extends ParseObjectProperty<Vkontakte>{
		
		public VkontakteProperty(ParseObjectWrapper obj, String name){
			super(Vkontakte.class, obj, name);
		}
	}	
	
	/**
	 * Holds a ParseUser with no default; its checks only log and never block.
	 */
	public static class UserProperty extends Property<ParseUser>{

        /**
         * Tag passed to Log2 for this class's messages.
         */
        private static final String tag = "b$o";

		public UserProperty(ParseObjectWrapper obj, String name) {
			super(new ValueBox<ParseUser>(), obj, name);
		}

		@Override
		protected ParseUser readField(JSONObject json, String name) {
			return ParseHelper.readParseObjectAs(json, name, ParseUser.class);
		}

		@Override
		public boolean isValid() {
            ParseUser user = getValue();
            if(user != null) {
                if(!ParseHelper.hasSavedId(user)) {
                    Log2.info(tag, "Corrupted user found in " + getClassName());
                }
            }
			return true;
		}

		@Override
		public boolean isCleanable() {
			return true;
		}

		@Override
		public boolean syncPin() {
			return true;
		}

		@Override
		protected ParseUser readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readUser(wrapper, name);
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, ParseUser value) {
			ParseHelper.putValue(wrapper, name, value);
		}

		@Override
		public void writeField(JSONObject json, String name, ParseUser value) {
			ParseHelper.putJson(json, name, value);
		}

		@Override
		public boolean canSave(int timeoutMs) {
            ParseUser user = getValue();
            if(user != null) {
                if(!ParseHelper.hasSavedId(user)) {
                    Log2.info(tag, "Corrupted user found in " + getClassName());
                }
            }
			return true;
		}
		
	}
	
	/**
	 * Value is a FileAttachment that may hold a local file, a file name, a removal flag and an
	 * uploaded ParseFile.
	 */
	public static class FileProperty extends Property<FileAttachment>{


		public FileProperty(ParseObjectWrapper obj, String name) {
			super(new ValueBox<FileAttachment>(), obj, name);
		}

		@Override
		protected FileAttachment readField(JSONObject json, String name) {
			return ParseHelper.readAttachment(json, name);
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public boolean isCleanable() {
            FileAttachment file = getValue();
			if(file != null){
				if(file.localFile != null && file.localFile.exists()) {
					ParseHelper.deleteFile(file.localFile);
				}
			}
			return true;
		}

		@Override
		public boolean syncPin() {
			return true;
		}

		@Override
		protected FileAttachment readFromRecord(ParseObjectWrapper wrapper, String name) {
			return ParseHelper.readParseFileAttachment(wrapper, name);	
		}

		@Override
		protected void writeToRecord(ParseObjectWrapper wrapper, String name, FileAttachment value) {
			// Only the uploaded file goes into the record. A null value writes null.
			ParseHelper.putValue(wrapper, name, value == null ? null : value.file);
		}

		@Override
		public void writeField(JSONObject json, String name, FileAttachment value) {
			ParseHelper.putAttachment(json, name, value);
		}

		// uploads the local file when no remote file is attached yet
		@Override
		public boolean canSave(int timeoutMs) {
			FileAttachment attach = getValue();
			if(attach != null){
				if(attach.file == null){
					try {
						// Upload uses the attachment's local file, name and removeLocal flag
						// within timeoutMs.
						ParseFile uploaded = ParseHelper.uploadFile(attach.localFile, attach.fileName, timeoutMs, attach.removeLocal);
						if(uploaded != null) {
							// Replaces the value with an attachment built from the uploaded file
							// and, through setValue, writes it to the record.
							setValue(new FileAttachment(uploaded));
							return true;
						}
						else return false;
					} catch (ParseException e) {
						return false;
					}
				}
			}
			// A null value or an attachment that already has a remote file needs no upload.
			return true;
		}
		
	}
}
