package com.fenralia.judebiz.model;

/**
 * アクティビティのテンプレート一つ (テンプレートのファイル) のプロパティ情報。
 */
public class TemplateStencilProperties extends ActivityTemplateElementProperties {
    private static final long serialVersionUID = 1L;

    /**
     * @param fileName テンプレートのファイルパス
     * @param enable テンプレートの有効フラグ (template.N.enable)
     */
    public TemplateStencilProperties(String fileName, boolean enable) {
        super(fileName);
    }

    /**
     * @return テンプレートのファイルパス
     */
    public String getTemplateFilePath() {
        return getFileName();
    }
}
