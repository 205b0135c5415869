/*
 * Handles Escape on a diagram by passing two command names to executeCommand in order: first the
 * name read from the jude.default_selection_command_manager setting, then CloseDiagramSearch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.ArrayList;
import java.util.Iterator;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ダイアグラム上でEscapeキーが押されたときの共通処理を行うコマンドクラスです。<br>
 * 既定の選択コマンドと、図内検索を閉じるコマンドを順に実行します。
 */
public class DiagramEscapseKeyCommand extends BaseCommand{
	/**
	 * コンストラクタ
	 */
	public DiagramEscapseKeyCommand() {}
	/**
	 * メインのコマンド
	 */
	@Override
	public void execute(){
		final ArrayList list = new ArrayList();
		
		// 既定の選択コマンドと図内検索の終了コマンドを追加
		list.add(SystemSettings.getJudeProperties().getString("jude.default_selection_command_manager"));
		// Added second, so closing the search runs after the selection command.
		list.add("CloseDiagramSearch");
		
		Iterator it = list.iterator();
		while(it.hasNext()) {
			String object = (String) it.next();
			executeCommand(object);
		}
	}
}
