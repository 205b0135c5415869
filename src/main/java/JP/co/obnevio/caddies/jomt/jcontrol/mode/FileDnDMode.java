/*
 * Accepts file lists dropped on a component and opens the first file as a project through
 * OpenPrjSeqCommand and the shared CommandExecutor; other data is refused.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjSeqCommand;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ウィンドウにドロップされたプロジェクトファイルを開くモード。
 */
public class FileDnDMode extends DropTargetAdapter {

    private static final Logger logger = LoggerFactory.getLogger(FileDnDMode.class);

    /**
     * 部品をドロップ先にします。
     *
     * @param component ドロップを受け付ける部品
     */
    public void install(Component component) {
        // The DropTarget constructor registers itself with the component, active and accepting
        // copy only, with this adapter as its listener.
        new DropTarget(component, DnDConstants.ACTION_COPY, this, true);
    }

    /**
     * ドロップされたファイルのうち最初のものをプロジェクトとして開きます (保存していない変更があれば、保存するかを尋ねます)。
     */
    @Override
    public void drop(DropTargetDropEvent event) {
        // Only Java file-list drags are taken; text or other flavors are refused before any data
        // is read.
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        // The drop has to be accepted before getTransferData may be called.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            List files = (List) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            if (files.isEmpty()) {
                event.dropComplete(false);
                return;
            }
            OpenPrjSeqCommand command = new OpenPrjSeqCommand();
            // Only the first file is used; any further dropped files are ignored.
            command.setPath(((File) files.get(0)).getPath());
            CommandExecutor.getInstance().execute(command);
            event.dropComplete(true);
        } catch (Exception e) {
            logger.warn("dropped file not opened", e);
            event.dropComplete(false);
        }
    }
}
