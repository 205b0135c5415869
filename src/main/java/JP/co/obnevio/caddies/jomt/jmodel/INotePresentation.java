/*
 * Declares a label holding note text, read whole through getNoteString or returned as a String
 * array by analyzeNoteString.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface INotePresentation extends ILabelPresentation {

	public String getNoteString();

    public String[] analyzeNoteString();

    /**
     * ノートプレゼンテーションに接続されているノートアンカーの有無を返します。
     *
     */
    public boolean canBeVisible();
}
