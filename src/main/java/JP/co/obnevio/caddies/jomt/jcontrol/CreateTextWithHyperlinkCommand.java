/*
 * Adds a text presentation to a diagram and registers a hyperlink for it, inside one document
 * transaction. Callers set the text presentation, the diagram and the hyperlink before calling
 * execute. execute runs a nested CreateTextCommand and then HyperlinkUtil.addHyperlink, and
 * commits only if both succeed. On any failure the transaction is aborted and the error is shown
 * through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 
 * ハイパーリンクをクリックして登録したテキストをプレゼンテーション
 * に追加するコマンド
 * 
 *
 */
public class CreateTextWithHyperlinkCommand extends BaseCommand {

  private static final Logger logger = LoggerFactory.getLogger(CreateTextWithHyperlinkCommand.class);

	public CreateTextWithHyperlinkCommand() {
		// do nothing
	}

	private ITextPresentation textPresentation = null;

	private UDiagram diagram;

	/**
	 * プレゼンテーションをセットする。
	 * @param anITextPresentation プレゼンテーション
	 */
	public void setTextPresentation(ITextPresentation anITextPresentation) {
		textPresentation = anITextPresentation;
	}

	/**
	 * 図をアタッチする。
	 * @param anUDiagram 図
	 */
	public void setDiagram(UDiagram anUDiagram) {
		diagram = anUDiagram;
	}

	/**
	 * コマンドの実行を行います。
	 */
	@Override
	public void execute() {
  	try {
  		EntityStore doc =
  			AppContext.projectManager.getCurrentProject().doc;
  		// The text presentation and the hyperlink are required, and so is an open project store.
  		// If any is missing, the command logs through DebugLog and returns before a transaction is
  		// begun. The diagram is not checked here; it is passed on to CreateTextCommand as it is.
  		if (textPresentation == null ||
  			doc == null ||
  			hyperlink == null) {
  			JP.co.obnevio.caddies.golf.util.DebugLog.error(
  				"impossible action.  "
  				+ "CreateTextWithHyperlinkCommand#execute(): "
  				+ "parameter error");
        return;
  		}

  		try {
  			// Both steps run inside this one transaction, so the text and its hyperlink are
  			// committed together or aborted together.
  			doc.beginTransaction();//トランザクションを開始します。
  			createText(doc);
  			attachHyperlink();
  			doc.commitTransaction();//トランザクションをコミットします。
  		} catch (BadTransactionException ex) {
  			// The transaction failure is shown before the abort.
  			ErrorReporter.showException(ex);
  			doc.abortTransaction();//トランザクションをアボートします。
  		} catch (Exception ex) {
  			doc.abortTransaction();//トランザクションをアボートします。
  			// The exception is rethrown after the abort, so the outer catch reports it.
  			throw(ex);
  		}

  	} catch (Exception ex) {
      ErrorReporter.showException(ex);
    }

	}

	/**
	 * 図にテキストを生成する。
	 * @param doc ストア
	 */
	private void createText(EntityStore doc ){
		CreateTextCommand createTextCommand = new CreateTextCommand();
		createTextCommand.setTextPresentation(textPresentation);
		createTextCommand.setDiagram(diagram);
		// Completion notification is turned off for the nested command, because it runs as one
		// step of this command.
		createTextCommand.setNotifyOnComplete(false);
		executeCommand(createTextCommand);
	}

	/**
	 * テキストにハイパーリンクを登録する。
	 */
	private void attachHyperlink(){
		// The hyperlink is registered after the text exists, inside the same transaction.
		HyperlinkUtil.addHyperlink(hyperlink);
	}

	private Hyperlink hyperlink;
	/**
	 * ハイパーリンクをセットする。
	 * @param aHyperlink ハイパーリンク
	 */
	public void setHyperlink(Hyperlink aHyperlink){
		hyperlink = aHyperlink;
	}
}
