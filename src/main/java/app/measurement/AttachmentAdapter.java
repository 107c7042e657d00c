/*
 * Exposes a core Attachment through the SDK's IAttachment interface. The id is the attachment's
 * object id, and the URL is read from the attached ParseFile.
 */
package app.measurement;

import com.parse.ParseFile;

import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.sdk.v2.ISpeedtestManager;

import app.registry.ParseHelper;

public class AttachmentAdapter implements ISpeedtestManager.IAttachment {
    public final Attachment attachment;

    public AttachmentAdapter(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String getId() {
        return attachment.getObjectId();
    }

    @Override
    public String getUrl() {
        // Either link in the chain may be missing. If there is no file attachment, or no ParseFile
        // inside it, the method returns a null URL instead of throwing.
        ParseHelper.FileAttachment fileAttachment = attachment.getFile();
        if (fileAttachment != null) {
            ParseFile parseFile = fileAttachment.file;
            if (parseFile != null) {
                return parseFile.getUrl();
            }
        }
        return null;
    }
}
