/*
 * Runnable that, when run, refreshes the version table of the CheckVersionDialog it was given.
 */
package JP.co.obnevio.caddies.jomt.jview;

class VersionListRefresher implements Runnable {
	final CheckVersionDialog dialog;
	VersionListRefresher(CheckVersionDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void run() { dialog.refreshVersionList(); }
}
