/*
 * Ensures the store has a root project model. When none exists, one is created and registered
 * under the key ProjectModel; the model is then named after the project file.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.io.File;

/**
 * プロジェクトモデルが存在しないモデルプロジェクトにプロジェクトモデルを追加するコマンドです。
 */
public class CorrectModelForProjectModelCommand extends CorrectModelCommand {

	/**
	 * モデルの補正を行います。
	 * @throws IllegalModelTypeException
	 */
	@Override
	protected void correct()
			throws IllegalModelTypeException {
		if (project == null) {
			return;
		}

		JomtEntityStore doc = project.doc;
		if (ModelUtil.getModel(doc) == null) {
			UModel rootModel = new SimpleModel(doc).createRootModel();
			doc.addModel("ProjectModel", rootModel);
		}
		// Keeps the text after the last separator; for example, on a system using '/', the path
		// dir/sub/demo.prj gives demo.prj. With no separator, lastIndexOf returns -1 and the whole
		// path is kept.
		String name = doc.getFilePath().substring(
				doc.getFilePath().lastIndexOf(File.separator) + 1);
		ModelUtil.getModel(doc).setNameString(name);
	}
}
