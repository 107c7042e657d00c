/*
 * Adapts ParseInstallation to ParseObjectWrapper while opting out of pinning: getPinId returns -1,
 * isPinned is false, getTO hands back an empty transfer and both setters ignore their input.
 * Subclasses still register properties and must supply the save and refresh logic.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.List;

import app.parse.ParseObjectWrapper;

public abstract class BaseParseInstallation extends ParseInstallation implements ParseObjectWrapper {

    private final List<Property> properties = new ArrayList<Property>();

    @Override
    public void addProperty(Property prop) {
        properties.add(prop);
    }

    @Override
    public Long getPinId() {
        // A constant -1 rather than null, so callers never see an installation as carrying a pin
        // id.
        return -1L;
    }

    public List<Property> getProperties() {
        return properties;
    }

    @Override
    public Pinnable.PinTransfer getTO() {
        return new Pinnable.PinTransfer();
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public abstract boolean prepareForSave(int timeoutMs);

    @Override
    public abstract void refreshFromObject();

    public abstract void refreshToObject();

    @Override
    public void setPinId(Long pinId) {
    }

    public void setTO(Pinnable.PinTransfer transfer) {
    }
}
