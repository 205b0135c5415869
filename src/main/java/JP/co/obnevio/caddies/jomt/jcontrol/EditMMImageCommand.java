/*
 * Replaces the image on each selected mind-map topic. The old image figure is unlinked and dropped
 * from the store, and a new one is read from the file when one is set. Each topic is resized
 * either way. With useTransaction on, all topics change in one transaction, so a read failure
 * rolls back every topic, including those already changed. Targets that are not topics are
 * skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.batik.transcoder.TranscoderException;

import unnamed.IconImageResource;

/**
 * マインドマップのトピックに画像を付ける (画像ファイルが無ければ外す) コマンド。<br>
 * 画像はトピックに付く画像の図要素として持ちます。拡張子が svg のファイルは SVG として読みます。
 */
public class EditMMImageCommand extends BaseCommand {

    private File imageFile;

    private IUPresentation[] targets;

    /**
     * 付ける画像のファイルを設定します。null なら画像を外します。
     *
     * @param imageFile 画像ファイル
     */
    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * 対象の図要素を設定します。トピック以外は無視します。
     *
     * @param targets 図要素
     */
    public void setTargets(IUPresentation[] targets) {
        this.targets = targets;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        // Without an open project or any targets the command ends without changing its status.
        if (store == null || targets == null || targets.length == 0) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            for (int i = 0; i < targets.length; i++) {
                if (!(targets[i] instanceof IMMTopicPresentation)) {
                    continue;
                }
                IMMTopicPresentation topic = (IMMTopicPresentation) targets[i];
                // The old image is always removed first; with no file set, that is all that
                // happens to the topic.
                removeImage(store, topic);
                if (imageFile != null) {
                    attachImage(store, topic);
                }
                // resize runs for every topic, with or without a new image, so its size follows
                // the change.
                topic.resize();
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (IOException | TranscoderException e) {
            // File and SVG errors are handled like transaction errors: abort, failed status,
            // message to the user; other runtime errors abort and are rethrown.
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            return;
        } catch (BadTransactionException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
            return;
        } catch (RuntimeException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
        if (useTransaction && AppContext.diagramUpdater != null) {
            AppContext.diagramUpdater.refreshView(true);
        }
    }

    private void removeImage(EntityStore store, IMMTopicPresentation topic) {
        IImagePresentation old = topic.getImagePresentation();
        if (old == null) {
            return;
        }
        // The topic drops its link before the image figure itself is removed.
        topic.removeImagePresentation();
        old.remove();
        // The store is checked first, and the figure is taken out only if the store holds it.
        if (store.contains(old)) {
            store.remove(old);
        }
    }

    private void attachImage(EntityStore store, IMMTopicPresentation topic)
            throws IOException, TranscoderException {
        ImagePresentation image = new ImagePresentation();
        store.add(image);
        // The extension test ignores case, so photo.SVG is read as UTF-8 SVG text; any other name
        // goes through ImageIO.
        if (imageFile.getName().toLowerCase().endsWith(".svg")) {
            image.setSvgString(new String(Files.readAllBytes(imageFile.toPath()),
                    StandardCharsets.UTF_8));
        } else {
            BufferedImage read = ImageIO.read(imageFile);
            // ImageIO.read returns null when no reader handles the file, and that case is turned
            // into an IOException so the failure path runs.
            if (read == null) {
                throw new IOException("not an image: " + imageFile);
            }
            image.setImage(new IconImageResource(new ImageIcon(read)));
        }
        // The image is parented to the topic and then set on it, linking the two in both
        // directions.
        image.setCompositeParent(topic);
        topic.setImagePresentation(image);
    }
}
