/*
 * Node of a parsed source tree that can merge a second parsed version of the same element (the
 * pair) into itself. Prefix, indent, comments, text, children and suffix are the pieces toString
 * joins back into source. merge takes text, suffix and comments from the pair, keeps matching
 * existing text and comments, and recurses into children. Pair children with no equal child are
 * inserted beside their named neighbours, or else by kind. The modified flag, set by merge and
 * insertion, decides through isKept which declarations survive output when keepAll is off.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CodeElement {

    /**
     * Shared settings and patterns: language, keepAll, formatEnabled, indentPattern and the name
     * key function used for equality.
     */
    final JavaSourcePatterns context;
    ElementKind kind;
    String name;
    String prefix;
    String indent;
    String text;
    /**
     * Comment strings emitted before text, in order.
     */
    List comments;
    List children;
    String suffix;
    /**
     * When true, merge does not adopt the pair's indentation.
     */
    boolean fixed;
    boolean modified;
    int index;

    public CodeElement(JavaSourcePatterns context) {
        this.context = context;
        modified = false;
        name = "";
        prefix = "";
        indent = "";
        text = "";
        suffix = "";
        fixed = false;
        // Starts at -1 as an unset position.
        index = -1;
        children = new ArrayList();
        comments = new ArrayList();
    }

    @Override
    public String toString() {
        // Unkept elements print nothing, and so do their children.
        if (!isKept()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(indent);
        sb.append(String.join("", comments));
        sb.append(text);
        for (CodeElement child : (List<CodeElement>) children) {
            sb.append(child.toString());
        }
        // An unmodified enumerator always gets a separating comma, e.g. suffix "\n" becomes ",\n".
        if (kind == ElementKind.ENUMERATOR && !modified) {
            if (!suffix.startsWith(",")) {
                sb.append(",");
            }
        }
        sb.append(suffix);
        return sb.toString();
    }

    public boolean isBlock() {
        if (kind == ElementKind.METHOD || kind == ElementKind.PROPERTY_PART || kind == ElementKind.INIT_BLOCK) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CodeElement)) {
            return false;
        }
        CodeElement elem = (CodeElement) obj;
        // An element with an empty name never equals anything, so in merge each unnamed pair child
        // is inserted instead of merged.
        if (kind != elem.kind || name.isEmpty()) {
            return false;
        }
        return hasSameName(elem);
    }

    @Override
    public int hashCode() {
        // Uses the same context.toKey(name) as hasSameName, so elements that are equal hash alike.
        return context.toKey(name).hashCode();
    }

    boolean hasSameName(CodeElement elem) {
        return context.toKey(name).equals(context.toKey(elem.name));
    }

    private boolean isFormattable() {
        return !fixed && context.formatEnabled && context.language != SourceLanguage.CPP_BODY;
    }

    private boolean isDeclaration() {
        if (kind == ElementKind.CLASS || kind == ElementKind.METHOD || kind == ElementKind.PROPERTY || kind == ElementKind.PROPERTY_PART
                || kind == ElementKind.STATEMENT || kind == ElementKind.VARIABLE || kind == ElementKind.ENUMERATOR) {
            return true;
        }
        return false;
    }

    public boolean isEnum() {
        // True when "enum" stands at the start or after whitespace and is followed by whitespace
        // or "{"; "public enum Color {" matches, while "enumerate(x)" does not.
        Pattern p = Pattern.compile("(^|[\\S\\s]*?\\s)enum[\\{\\s][\\S\\s]*");
        Matcher m = p.matcher(text);
        return m.matches();
    }

    boolean isTypedef() {
        // Needs "typedef" as a word followed by whitespace, and the whole text must end with "{".
        Pattern p = Pattern.compile("(?s)(^|.*?\\s)typedef\\s.*?\\{");
        return p.matcher(text).matches();
    }

    public boolean isKept() {
        // With keepAll off, declaration kinds print only once merge or insertion has marked them
        // modified; other kinds always print.
        return context.keepAll || !isDeclaration() || modified;
    }

    public void merge(CodeElement pair) {
        if (isFormattable() && context.language != SourceLanguage.CPP_BODY) {
            mergeLayout(pair);
        }
        mergeText(pair.text);
        // Takes the pair's suffix but keeps this suffix's leading indentation; this happens for
        // typedefs or when this has no suffix of its own.
        if (pair.isTypedef() || suffix.isEmpty()) {
            applyIndentSuffix(pair.suffix);
        }
        // A method whose text no longer ends in "{" is a bodiless declaration, so the closing
        // brace and first semicolon leave the suffix and the body children are dropped.
        if (!text.endsWith("{") && kind == ElementKind.METHOD) {
            suffix = stripClosingBrace(suffix);
            children.clear();
        }
        if ((children.size() > 0) && kind == ElementKind.PROPERTY_PART) {
            // A property part that has children gets a body again, e.g. "get;" becomes "get{".
            text = text.replaceAll(";\\s*$", "{");
        }
        mergeComments(pair);
        modified = true;

        if (isBlock()) {
            // Block bodies are not merged; existing statements are kept and marked modified so
            // isKept still prints them.
            for (Object o : children) {
                CodeElement child = (CodeElement) o;
                child.modified = true;
            }
        } else {
            int sizeMod = pair.children.size();
            for (int j = 0; j < sizeMod; j++) {
                boolean applied = false;
                CodeElement elemOld = (CodeElement) pair.children.get(j);
                for (CodeElement elemNew : (List<CodeElement>) children) {
                    if (elemNew.equals(elemOld)) {
                        elemNew.merge(elemOld);
                        applied = true;
                        break;
                    }
                }
                if (!applied) {
                    // Neighbour names come from the pair's ordering and are empty at either end,
                    // which makes the name-based insertion step skip that side.
                    String prev = 0 < j ? ((CodeElement) pair.children.get(j - 1)).name : "";
                    String next = j < sizeMod - 1 ? ((CodeElement) pair.children.get(j + 1)).name : "";
                    insertChild(prev, next, elemOld);
                }
            }
            if (isEnum()) {
                // Insertion may leave enumerators without separators, so commas are restored
                // afterwards.
                fixEnumCommas();
            }
        }
    }

    private void fixEnumCommas() {
        // A new list holding only the enumerators, so removing the last one does not touch
        // children; e.g. A, B, C gives commas to A and B only.
        List beforeLast = (List) ((List<CodeElement>) children).stream().filter(ec -> ec.kind == ElementKind.ENUMERATOR).collect(Collectors.toList());
        if (!beforeLast.isEmpty()) {
            beforeLast.remove(beforeLast.size() - 1);
        }
        for (CodeElement ec : (List<CodeElement>) beforeLast) {
            if (!ec.suffix.startsWith(",")) {
                ec.suffix = "," + ec.suffix;
            }
        }
    }

    private String stripClosingBrace(String abbr) {
        // Drops every "}" and the whitespace before it, e.g. "\n}\n" becomes "\n", then cuts out
        // the first semicolon SourceScanner reports.
        String result = abbr.replaceAll("\\s*}", "");
        SourceScanner sc = new SourceScanner(context, Pattern.compile(";"), result);
        if (sc.find()) {
            result = removeRange(result, new Span(context, sc.start(), sc.end()));
        }
        return result;
    }

    private void mergeLayout(CodeElement elem) {
        // Indents are compared after trimming and dropping leading spaces or tabs on each line; "
        // // a" and "\t// a" count as equal, so this indent is kept.
        String thisIndent = normalizeIndent(indent);
        String newIndent = normalizeIndent(elem.indent);

        if (!thisIndent.equals(newIndent)) {
            indent = elem.indent;
        }
    }

    void mergeText(String text2) {
        // Equal normalized text keeps the current formatting untouched.
        if (sameSignature(text, text2)) {
            return;
        }
        // Matched before text is replaced, so the original leading indentation can be put back at
        // the end.
        Matcher m = context.indentPattern.matcher(text);
        // Whatever follows the last semicolon of the current text, e.g. " // x" in "int a; // x",
        // is kept after the pair's text.
        String freetail = lastSemicolonTail(text);
        if (kind == ElementKind.METHOD) {
            MethodSignature sig1 = new MethodSignature(context, text);
            MethodSignature sig2 = new MethodSignature(context, text2);
            // For methods the current signature is kept and copyParamNames is applied from the
            // pair's signature before it is rendered back to text.
            sig1.copyParamNames(sig2);
            text = sig1.toString();
        } else {
            text = text2;
            text += freetail;
        }
        if (m.find()) {
            text = text.replaceFirst("^\\s*", m.group());
        }
    }

    private void applyIndentSuffix(String str) {
        String indentation = "";
        Matcher matcher = context.indentPattern.matcher(suffix);
        if (matcher.find()) {
            indentation = matcher.group();
        }
        matcher = context.indentPattern.matcher(str);
        // Replaces the first indentPattern match in the new suffix with this suffix's indentation,
        // or with nothing if this suffix has none.
        suffix = matcher.replaceFirst(indentation);
    }

    private String normalizeIndent(String s) {
        return s.trim().replaceAll("(?<=(^|\n))[ \t]+", "");
    }

    private void mergeComments(CodeElement block) {
        // Output follows the pair's comment order. An existing comment that normalizes equal is
        // reused, more than once if duplicated, and existing comments absent from the pair are
        // dropped.
        List oldInsEvent = new ArrayList(comments);
        comments.clear();
        for (Object o : block.comments) {
            String str = String.class.cast(o);
            boolean applied = false;
            for (Object o2 : oldInsEvent) {
                String old = String.class.cast(o2);
                if (sameSignature(old, str)) {
                    applied = true;
                    comments.add(old);
                }
            }
            if (!applied) {
                comments.add(str);
            }
        }
    }

    private String lastSemicolonTail(String str) {
        SourceScanner sc = new SourceScanner(context, Pattern.compile(";"), str);
        int last = -1;
        while (sc.find()) {
            last = sc.end();
        }
        // With no semicolon the tail is empty.
        if (last == -1) {
            return "";
        }
        return str.substring(last);
    }

    boolean sameSignature(String str1, String str2) {
        return normalize(str1).equals(normalize(str2));
    }

    private String normalize(String str) {
        // Spacing around brackets, dots, commas and "=" is removed and runs of whitespace
        // collapse, so "int  f ( int a ) {" becomes "int f(int a){".
        String dense = str.trim().replaceAll("\\s*([\\(\\)\\{\\}\\.,<>\\[\\]=])\\s*", "$1");
        dense = JavaSourcePatterns.stripPattern.matcher(dense).replaceAll("");
        if (kind == ElementKind.METHOD) {
            // For methods the span between the first ")" and the last ";" or "{" is removed, e.g.
            // "void f()throws IOException{" becomes "void f(){".
            dense = removeParamList(dense);
        }
        return dense.replaceAll("\\s+", " ");
    }

    private String removeParamList(String str) {
        return removeRange(str, findParamRange(str));
    }

    private String removeRange(String str, Span region) {
        // A null span means nothing was found, and the string is returned as is.
        if (region == null) {
            return str;
        }
        String part1 = str.substring(0, region.start);
        String part2 = str.substring(region.end);
        return part1 + part2;
    }

    private Span findParamRange(String str) {
        SourceScanner sc = new SourceScanner(context, Pattern.compile("\\)"), str);
        if (!sc.find()) {
            return null;
        }
        int start = sc.end();
        sc = new SourceScanner(context, Pattern.compile("[;{]"), str);
        int end = -1;
        while (sc.find()) {
            end = sc.start();
        }
        if (end == -1) {
            return null;
        }
        return new Span(context, start, end);
    }

    private void insertChild(String prev, String next, CodeElement child) {
        // Marked modified so the inserted element passes isKept.
        child.modified = true;
        // Semicolon elements skip placement after the previous name; the empty branches just stop
        // at the first placement that succeeds.
        if (!isSemicolon(child) && insertAfterName(prev, child)) {
        } else if (insertBeforeName(next, child)) {
        } else {
            addByKind(child);
        }
    }

    private boolean isSemicolon(CodeElement child) {
        if (child.kind == ElementKind.SEMICOLON) {
            return true;
        }
        return false;
    }

    private boolean insertAfterName(String prev, CodeElement child) {
        if (prev.isEmpty()) {
            return false;
        }
        int sizeOld = children.size();
        for (int j = 0; j < sizeOld; j++) {
            CodeElement ec = (CodeElement) children.get(j);
            if (ec.name.equals(prev)) {
                // Placed after a "#endif" directly following the match, so it stays outside that
                // conditional.
                if (j + 1 < sizeOld && ((CodeElement) children.get(j + 1)).isEndIfDirective()) {
                    children.add(j + 2, child);
                } else {
                    children.add(j + 1, child);
                }
                return true;
            }
        }
        return false;
    }

    private boolean insertBeforeName(String next, CodeElement child) {
        if (next.isEmpty()) {
            return false;
        }
        int sizeOld = children.size();
        for (int j = 0; j < sizeOld; j++) {
            CodeElement ec = (CodeElement) children.get(j);
            if (ec.name.equals(next)) {
                // Placed before a directly preceding "#if" line, so it stays outside that
                // conditional.
                if (j - 1 >= 0 && ((CodeElement) children.get(j - 1)).isIfDirective()) {
                    children.add(j - 1, child);
                } else {
                    children.add(j, child);
                }
                return true;
            }
        }
        return false;
    }

    private void addByKind(CodeElement child) {
        // Kinds without a case here, such as STATEMENT or COMMENT, are not added to children.
        switch (child.kind) {
            case CLASS:
                if (context.language == SourceLanguage.CPP_HEAD || context.language == SourceLanguage.CPP_BODY) {
                    // In C++ sources nested classes go first.
                    children.add(0, child);
                } else {
                    children.add(child);
                }
                break;
            case PROPERTY_PART:
                if (child.name.equals("get") || child.name.equals("add")) {
                    // A "get" or "add" part goes before other parts.
                    children.add(0, child);
                } else {
                    children.add(child);
                }
                break;
            case PROPERTY:
                // With no property present, control falls through and the property is placed like
                // a method.
                if (insertAfterKind(ElementKind.PROPERTY, child)) {
                    break;
                }
            case METHOD:
                if (insertAfterKind(ElementKind.METHOD, child)) {
                    break;
                }
                if (context.language == SourceLanguage.JAVA || context.language == SourceLanguage.C_SHARP) {
                    // Java and C# place a method with no method siblings before the first nested
                    // class.
                    if (insertBeforeKind(ElementKind.CLASS, child)) {
                        break;
                    }
                }
                children.add(child);
                break;
            case VARIABLE:
                if (insertAfterKind(ElementKind.VARIABLE, child)) {
                    break;
                }
                if (context.language == SourceLanguage.JAVA || context.language == SourceLanguage.C_SHARP) {
                    // Java and C# place a variable with no variable siblings at the front; other
                    // languages try after the last class, then the end.
                    children.add(0, child);
                    break;
                }
                if (insertAfterKind(ElementKind.CLASS, child)) {
                    break;
                }
                children.add(child);
                break;
            case IMPORT:
                if (insertAfterKind(ElementKind.IMPORT, child)) {
                    break;
                }
                children.add(0, child);
                break;
            case PREPROCESSOR:
                children.add(0, child);
                break;
            case ENUMERATOR:
            case SEMICOLON:
                if (insertAfterKind(ElementKind.ENUMERATOR, child)) {
                    break;
                }
                children.add(0, child);
                break;
        }
    }

    private boolean insertBeforeKind(ElementKind kind, CodeElement child) {
        int sizeOld = children.size();
        for (int j = 0; j < sizeOld; j++) {
            CodeElement ec = (CodeElement) children.get(j);
            if (ec.kind == kind) {
                if (j - 1 >= 0 && ((CodeElement) children.get(j - 1)).isIfDirective()) {
                    children.add(j - 1, child);
                } else {
                    children.add(j, child);
                }
                return true;
            }
        }
        return false;
    }

    private boolean insertAfterKind(ElementKind kind, CodeElement child) {
        int sizeOld = children.size();
        // Scans from the end, so the element lands after the last sibling of that kind.
        for (int j = sizeOld - 1; j >= 0; j--) {
            CodeElement ec = (CodeElement) children.get(j);
            if (ec.kind == kind) {
                if (j + 1 < sizeOld && ((CodeElement) children.get(j + 1)).isEndIfDirective()) {
                    children.add(j + 2, child);
                } else {
                    children.add(j + 1, child);
                }
                return true;
            }
        }
        return false;
    }

    private boolean isIfDirective() {
        // Case-insensitive and prefix-only, so "#ifdef" and "#ifndef" also match.
        if (text.matches("(?i)\\s*#\\s*IF[\\s\\S]*")) {
            return true;
        }
        return false;
    }

    private boolean isEndIfDirective() {
        if (text.matches("(?i)\\s*#\\s*ENDIF[\\s\\S]*")) {
            return true;
        }
        return false;
    }
}
