/*
 * Repaints the management window after reloading, on every paint, the product icon named in the
 * settings. The icon is scaled for the current display and applied to the peer's frame.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.util.DebugLog;
import JP.co.obnevio.caddies.golf.util.DisplayScaling;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities2;

import java.awt.Graphics;

import javax.swing.JFrame;

public class SwingManagementFrame extends JFrame {

    final SwingManagementViewPeer peer;

    SwingManagementFrame( SwingManagementViewPeer peer ) {
        this.peer = peer;
    }

    @Override
    public void paint( Graphics data ) {

        String res = SystemSettings.getJudeProperties().getString( "product.icon.name" );
        peer.icon = JomtUtilities2.getIcon( res, DisplayScaling.getScale() );
        // A missing icon is only logged, and the frame keeps whatever icon it had before.
        if( peer.icon == null ) DebugLog.log();

        if( peer.icon != null ) peer.frame.setIconImage( peer.icon.getImage() );

        super.paint( data );

    }

}
