/*
 * Turns ER model entities into DDL text and can write it to a UTF-8 file. export checks the path
 * and hands off to createDDL. createDDL removes duplicate EREntity inputs, then makes three passes
 * in input order: CREATE TABLE statements, then ALTER TABLE foreign keys that point only at
 * entities in the same batch, then non-key indexes. Because all tables come first, a foreign key
 * in the script only names tables created earlier in that script. identifier quotes names for
 * every statement, and literal quotes default values where needed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERAttributeImp;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERIndex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.IllegalParameterException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ER モデルのエンティティから DDL (SQL) を書き出します。<br>
 * エンティティごとに CREATE TABLE (列、NOT NULL、DEFAULT、主キー) を書き、すべての表の後に
 * 書き出すエンティティどうしの外部キー (ALTER TABLE … ADD FOREIGN KEY) と、主キーでない
 * インデックス (CREATE [UNIQUE] INDEX) を書きます。
 */
public class SqlExporter {

    /**
     * Statements are joined with a bare LF whatever the platform, so the same entities give the
     * same text on every OS.
     */
    private static final String LINE_SEPARATOR = "\n";

    /**
     * entities の DDL を path のファイルに書き出します。
     *
     * @param path 出力先のファイルのパス
     * @param entities 書き出すエンティティ (EREntity)
     * @return 書き出したファイル。書き出すエンティティが無い場合は null
     * @throws IOException 書き込みに失敗した場合
     * @throws IllegalParameterException パスが空の場合
     */
    public Object export(String path, List entities) throws IOException {
        // A null or empty path is rejected before any DDL is built.
        if (path == null || path.length() == 0) {
            throw new IllegalParameterException("no file to export SQL");
        }
        String ddl = createDDL(entities);
        // With nothing to export, no file is created or truncated, and the caller gets null
        // instead of a File.
        if (ddl == null) {
            return null;
        }
        File file = new File(path);
        // try-with-resources closes the writer even if write throws; FileOutputStream overwrites
        // any existing file at path rather than appending.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file),
                StandardCharsets.UTF_8)) {
            writer.write(ddl);
        }
        return file;
    }

    /**
     * entities の DDL を返します。
     *
     * @param entities 書き出すエンティティ (EREntity 以外は無視します)
     * @return DDL。エンティティが無い場合は null
     */
    public String createDDL(List entities) {
        List targets = new ArrayList();
        if (entities != null) {
            for (Iterator it = entities.iterator(); it.hasNext();) {
                Object entity = it.next();
                // Non-EREntity items are skipped, and contains (equals-based, linear) keeps out
                // duplicates; the first occurrence fixes the output order.
                if (entity instanceof EREntity && !targets.contains(entity)) {
                    targets.add(entity);
                }
            }
        }
        if (targets.isEmpty()) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (Iterator it = targets.iterator(); it.hasNext();) {
            appendCreateTable(sql, (EREntity) it.next());
        }
        // targets is passed along so that foreign keys to entities outside this export are dropped
        // instead of naming tables the script never creates.
        for (Iterator it = targets.iterator(); it.hasNext();) {
            appendForeignKeys(sql, (EREntity) it.next(), targets);
        }
        for (Iterator it = targets.iterator(); it.hasNext();) {
            appendIndexes(sql, (EREntity) it.next());
        }
        return sql.toString();
    }

    /**
     * Column definitions and the optional PRIMARY KEY clause go into one list so the comma logic
     * below treats them alike; e.g. columns id INT and name VARCHAR(20) with key id give lines "id
     * INT NOT NULL,", "name VARCHAR(20)," and "PRIMARY KEY (id)" with no trailing comma.
     */
    private void appendCreateTable(StringBuilder sql, EREntity entity) {
        sql.append("CREATE TABLE ").append(identifier(entity)).append(" (").append(LINE_SEPARATOR);
        List columns = new ArrayList();
        for (Iterator it = entity.getStructuralFeatures().iterator(); it.hasNext();) {
            Object feature = it.next();
            if (feature instanceof ERAttribute) {
                columns.add(column((ERAttribute) feature));
            }
        }
        List primaryKeys = entity.getPrimaryKeys();
        // No key clause is written when the key list is null or empty.
        if (primaryKeys != null && !primaryKeys.isEmpty()) {
            columns.add("PRIMARY KEY (" + identifiers(primaryKeys) + ")");
        }
        for (int i = 0; i < columns.size(); i++) {
            sql.append("    ").append(columns.get(i));
            // Every entry except the last gets a comma; an entity with no attributes and no key
            // gives an empty body, "CREATE TABLE x (" followed directly by ");".
            if (i < columns.size() - 1) {
                sql.append(",");
            }
            sql.append(LINE_SEPARATOR);
        }
        sql.append(");").append(LINE_SEPARATOR).append(LINE_SEPARATOR);
    }

    /**
     * 列の定義 (名前、型と長さ・精度、NOT NULL、DEFAULT) を返します。
     */
    private String column(ERAttribute attribute) {
        // The type is written only if it has a non-empty name, and the length/precision suffix
        // only for ERAttributeImp with non-blank text, trimmed; e.g. type VARCHAR with " 20 "
        // gives "VARCHAR(20)".
        StringBuilder column = new StringBuilder(identifier(attribute));
        UClassifier type = attribute.getType();
        if (type != null && type.getNameString() != null && type.getNameString().length() > 0) {
            column.append(" ").append(type.getNameString());
            String length = attribute instanceof ERAttributeImp
                    ? ((ERAttributeImp) attribute).getLengthAndPrecision() : null;
            if (length != null && length.trim().length() > 0) {
                column.append("(").append(length.trim()).append(")");
            }
        }
        // Primary-key columns get NOT NULL even when the attribute itself is not flagged not-null.
        if (attribute.isNotNull() || attribute.isPrimaryKey()) {
            column.append(" NOT NULL");
        }
        String defaultValue = attribute instanceof ERAttributeImp
                ? ((ERAttributeImp) attribute).getDefault() : null;
        if (defaultValue != null && defaultValue.length() > 0) {
            // Function defaults are written verbatim; other defaults go through literal, so a
            // function default CURRENT_TIMESTAMP stays bare, a plain default abc becomes 'abc',
            // and 42 stays 42.
            column.append(" DEFAULT ").append(attribute.isDefaultValueFunction()
                    ? defaultValue : literal(defaultValue));
        }
        return column.toString();
    }

    /**
     * entity の外部キーを、参照先のエンティティ (書き出すものに限る) ごとにまとめて書きます。
     */
    private void appendForeignKeys(StringBuilder sql, EREntity entity, List targets) {
        // LinkedHashMap keeps the groups in the order in which each group's first attribute
        // appears, so statement order follows the entity's feature order.
        Map groups = new LinkedHashMap();
        for (Iterator it = entity.getStructuralFeatures().iterator(); it.hasNext();) {
            Object feature = it.next();
            if (!(feature instanceof ERAttribute)) {
                continue;
            }
            ERAttribute attribute = (ERAttribute) feature;
            ERAttribute primaryKey = attribute.getReferencedPrimaryKey();
            // Skipped: attributes that are not foreign keys, that have no referenced primary key,
            // or whose referenced key belongs to an entity not being exported.
            if (!attribute.isForeignKey() || primaryKey == null
                    || !targets.contains(primaryKey.getOwner())) {
                continue;
            }
            // Grouping key: the referencing relationship when it is known, otherwise the parent
            // entity; attributes of one relationship share one ALTER statement, and separate
            // relationships get separate ones.
            Object key = attribute instanceof ERAttributeImp
                    && ((ERAttributeImp) attribute).getReferencedRelationship() != null
                    ? ((ERAttributeImp) attribute).getReferencedRelationship()
                    : primaryKey.getOwner();
            List[] pair = (List[]) groups.get(key);
            if (pair == null) {
                // pair[0] holds the child columns and pair[1] the matching parent key columns at
                // the same positions, so the two column lists in the statement line up one to one.
                pair = new List[] {new ArrayList(), new ArrayList()};
                groups.put(key, pair);
            }
            pair[0].add(attribute);
            pair[1].add(primaryKey);
        }
        for (Iterator it = groups.values().iterator(); it.hasNext();) {
            List[] pair = (List[]) it.next();
            // The referenced table is the owner of the first parent key collected in the group.
            UModelElement parent = ((ERAttribute) pair[1].get(0)).getOwner();
            sql.append("ALTER TABLE ").append(identifier(entity))
                    .append(" ADD FOREIGN KEY (").append(identifiers(pair[0]))
                    .append(") REFERENCES ").append(identifier(parent))
                    .append(" (").append(identifiers(pair[1])).append(");")
                    .append(LINE_SEPARATOR);
        }
        // A blank line follows this entity's ALTER block only when at least one statement was
        // written.
        if (!groups.isEmpty()) {
            sql.append(LINE_SEPARATOR);
        }
    }

    private void appendIndexes(StringBuilder sql, EREntity entity) {
        for (Iterator it = entity.getERIndexes().iterator(); it.hasNext();) {
            ERIndex index = (ERIndex) it.next();
            // Indexes flagged as keys are skipped, and so are indexes without attributes, so no
            // CREATE INDEX with an empty column list is produced.
            if (index.isKey() || index.getERAttributes().isEmpty()) {
                continue;
            }
            sql.append(index.isUnique() ? "CREATE UNIQUE INDEX " : "CREATE INDEX ")
                    .append(identifier(index)).append(" ON ").append(identifier(entity))
                    .append(" (").append(identifiers(index.getERAttributes())).append(");")
                    .append(LINE_SEPARATOR);
        }
    }

    /**
     * Joins quoted identifiers with ", "; an empty list gives an empty string.
     */
    private String identifiers(List elements) {
        StringBuilder names = new StringBuilder();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            names.append(identifier((UModelElement) it.next()));
            if (it.hasNext()) {
                names.append(", ");
            }
        }
        return names.toString();
    }

    /**
     * 要素の名前を SQL の識別子にします。英数字と '_' 以外を含む名前は二重引用符で囲みます。
     */
    static String identifier(UModelElement element) {
        // A null name is treated as empty; an empty name fails the plain test and comes out as a
        // pair of double quotes.
        String name = element.getNameString() == null ? "" : element.getNameString();
        boolean plain = name.length() > 0 && !Character.isDigit(name.charAt(0));
        for (int i = 0; plain && i < name.length(); i++) {
            char c = name.charAt(i);
            plain = Character.isLetterOrDigit(c) || c == '_';
        }
        // Examples: order_id stays bare; 2nd and "my col" get quoted; an embedded double quote is
        // doubled, so a"b becomes "a""b". isLetterOrDigit also accepts non-ASCII letters, so a
        // name in kana stays unquoted.
        return plain ? name : "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * 既定値を SQL のリテラルにします。数値と引用符で囲まれた値はそのまま、それ以外は文字列にします。
     */
    static String literal(String value) {
        // Signed or unsigned integers and decimals such as -3 or 1.50 pass through unchanged, as
        // does text already wrapped in single quotes; .5 does not match the pattern and a lone '
        // is not treated as quoted. Everything else is wrapped with inner quotes doubled, so it's
        // becomes 'it''s'.
        if (value.matches("[-+]?\\d+(\\.\\d+)?")
                || (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))) {
            return value;
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
