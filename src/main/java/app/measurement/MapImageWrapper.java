/*
 * Adapts a Parse MapImage to the SDK's IMapImage interface. Most getters pass straight through.
 * getUrl digs the URL out of the attached Parse file.
 */
package app.measurement;

import com.parse.ParseFile;

import java.util.Date;

import app.registry.ParseHelper;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class MapImageWrapper implements ISpeedtestManager.IMapImage {
    public final MapImage mapImage;

    public MapImageWrapper(MapImage mapImage) {
        this.mapImage = mapImage;
    }

    @Override
    public int getHeight() {
        return mapImage.getHeight();
    }

    @Override
    public String getId() {
        return mapImage.getObjectId();
    }

    @Override
    public Date getLastUsed() {
        return mapImage.getLastUsed();
    }

    @Override
    public String getName() {
        return mapImage.getName();
    }

    @Override
    public String getUrl() {
        // The URL stays null if there is no attachment or if the attachment has no ParseFile.
        // Otherwise it is whatever ParseFile.getUrl returns.
        String url = null;
        ParseHelper.FileAttachment attached = mapImage.getImage();
        if (attached != null) {
            ParseFile image = attached.file;
            if (image != null) {
                url = image.getUrl();
            }
        }
        return url;
    }

    @Override
    public int getWidth() {
        return mapImage.getWidth();
    }
}
