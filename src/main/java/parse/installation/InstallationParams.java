/*
 * Builds the parameter map for the "getId" cloud call: a version, the current date, the
 * installation's object id when an installation exists, and a dontCreate flag.
 */
package parse.installation;

import java.util.Date;

import pl.rendator.rfcore.parse.Installation;

import app.parse.PropertyMap;

public class InstallationParams extends PropertyMap {
    public InstallationParams(Installation installation, boolean create) {

        putValue("version", 1);

        putValue("date", new Date());

        if (installation != null) {
            putValue("installationId", installation.getObjectId());
        }

        // The flag is inverted: create set to true sends dontCreate as false.
        putValue("dontCreate", !create);
    }
}
