/*
 * Sets the current directory to the file's parent, then posts an OpenPrj command event to the Jude
 * instance instead of executing the command itself.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjCommand;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.io.File;

/**
 * プロジェクトオープン用Runnable
 */
class OpenProjectTask implements Runnable {
	final Jude jude;
	final File file;
	final String name;
	OpenProjectTask( Jude jude, File file, String name ){
		this.jude = jude;
		this.file = file;
		this.name = name;
	}
	
	/**
	 * プロジェクトをオープンするコマンドをJudeに登録する。
	 */
	@Override
	public void run() {
		// getParent returns null for a file with no parent directory, and that null is passed on
		// unchanged as the current directory.
		AppContext.setCurrentDirectory(file.getParent());
		OpenPrjCommand cmd = new OpenPrjCommand();
		cmd.setFile(file);
		if(name!=null){
			cmd.setName(name);
		}
		jude.postEvent(new JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent(this, 0, "OpenPrj", cmd, 0, 2));
	}
}
