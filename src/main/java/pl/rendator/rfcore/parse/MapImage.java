/*
 * Keeps an image record, with width, height, last-used date, image file and name, each in a
 * Property wrapper, plus an installation id written straight to the object. Width and height come
 * back as -1 when no value is stored. createFactory hands back the default ValueStore that
 * BaseParseReport builds for this class and class name.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import java.util.Date;

import app.registry.ParseHelper;
import live.ValueStore;

@ParseClassName(MapImage.PARSE_CLASS_NAME)
public class MapImage extends BaseParseReport {

    public static final String PARSE_CLASS_NAME = "MapImage";

    /**
     * Returned by getWidth and getHeight when nothing is stored.
     */
    public static final int UNKNOWN_VALUE = -1;

    private final Property.IntegerProperty width = new Property.IntegerProperty(this, "width");
    private final Property.IntegerProperty height = new Property.IntegerProperty(this, "height");
    private final Property.DateProperty lastUsed = new Property.DateProperty(this, "lastUsed");
    private final Property.FileProperty image = new Property.FileProperty(this, "image");
    private final Property.StringProperty name = new Property.StringProperty(this, "name");

    /**
     * For example, an unset height reads as null and becomes -1, while a stored 480 is returned as
     * 480.
     */
    private int valueOrDefault(final Integer value, final int defaultValue) {
        if (value == null) {
            return defaultValue; // default when value is missing
        }
        return value;
    }

    /**
     * Passes both the class and its Parse class name so the store can build MapImage instances.
     */
    public static ValueStore<MapImage> createFactory() {
        return BaseParseReport.createDefaultFactory(MapImage.class, MapImage.PARSE_CLASS_NAME);
    }

    @Override
    public String getClassName() {
        return super.getClassName();
    }

    public int getHeight() {
        return valueOrDefault(height.getValue(), UNKNOWN_VALUE);
    }

    public ParseHelper.FileAttachment getImage() {
        return image.getValue();
    }

    public Date getLastUsed() {
        return lastUsed.getValue();
    }

    public String getName() {
        return name.getValue();
    }

    public int getWidth() {
        return valueOrDefault(width.getValue(), UNKNOWN_VALUE);
    }

    /**
     * Takes a primitive int, so null cannot be stored through here; setHeight(-1) stores a value
     * that getHeight cannot tell apart from an unset one.
     */
    public void setHeight(final int height) {
        this.height.setValue(height);
    }

    public void setImage(final ParseHelper.FileAttachment image) {
        this.image.setValue(image);
    }

    /**
     * Written with put instead of a wrapper, and this class offers no getter for it.
     */
    public void setInstallationId(final String installationId) {
        put("installationId", installationId);
    }

    public void setLastUsed(final Date lastUsed) {
        this.lastUsed.setValue(lastUsed);
    }

    public void setName(final String name) {
        this.name.setValue(name);
    }

    public void setWidth(final int width) {
        this.width.setValue(width);
    }

}
