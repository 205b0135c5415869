/*
 * Holds the state of input completion during direct editing: a map from each context to its own
 * modifiable list of candidates, the matches now shown, the selected index and the list state.
 * showCandidates filters one context's list by a case-insensitive prefix and selects the first
 * match. The select methods move the index by one or by a page of eight, stopping at the ends of
 * the list. commitCandidate moves a used word to the front of every list that holds it. Setting
 * the state to CAS_END clears both the matches and the selection, while setSearchText clears only
 * the selection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 直接編集の入力補完の状態。文脈 (語の前の区切り) ごとの候補の語を持ち、入力中のキーワードで始まる候補を一覧にし、
 * 一覧の中の選択を動かします。使った候補はその文脈の先頭に移り、次から先に出ます。
 */
public class CompletionModel {

    /** 一ページに並べる候補の数。 */
    private static final int PAGE_SIZE = 8;

    private final KeywordScanner scanner;

    private final CandidateDisplayMode displayMode;

    /** 文脈 (区切りの文字) から候補 (CandidateWord の List) への表。 */
    private final Map candidates;

    /**
     * The state stays CAS_NONE until showCandidates or setListState changes it.
     */
    private CandidateListState listState = CandidateListState.CAS_NONE;

    /** 一覧に出している候補。 */
    private List shown = Collections.EMPTY_LIST;

    /** 一覧で選んでいる候補の位置。選んでいなければ -1。 */
    private int selected = -1;

    /** キーワードより前の文字 (探している語の前置き)。 */
    private String searchText = "";

    /**
     * Position of the list in diagram coordinates, set through setListLocation.
     */
    private double listX;

    private double listY;

    /**
     * @param scanner 入力欄の文字を語に分けるもの
     * @param displayMode 一覧の扱い
     * @param candidates 文脈 (区切りの文字) から候補 (CandidateWord の List) への表
     */
    public CompletionModel(KeywordScanner scanner, CandidateDisplayMode displayMode, Map candidates) {
        this.scanner = scanner;
        this.displayMode = displayMode;
        this.candidates = candidates;
    }

    /**
     * @return 補完する候補があれば true
     */
    public boolean isEnabled() {
        // Only the presence of a context is checked, so a map holding nothing but empty lists
        // still counts as enabled.
        return !candidates.isEmpty();
    }

    public KeywordScanner getScanner() {
        return scanner;
    }

    public CandidateDisplayMode getDisplayMode() {
        return displayMode;
    }

    public CandidateListState getListState() {
        return listState;
    }

    /**
     * @param listState 一覧の新しい状態。閉じたら (CAS_END) 一覧を空にします
     */
    public void setListState(CandidateListState listState) {
        this.listState = listState;
        if (listState == CandidateListState.CAS_END) {
            // Dropping the matches and the selection makes getSelectedCandidate return null once
            // the list is closed.
            shown = Collections.EMPTY_LIST;
            selected = -1;
        }
    }

    /**
     * 一覧を出す位置 (図の座標) を決めます。
     */
    public void setListLocation(double x, double y) {
        this.listX = x;
        this.listY = y;
    }

    /**
     * 探す語の前置きを決め、一覧の選択を外します。
     *
     * @param searchText キーワードより前の文字
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        // The shown matches are kept, so getSelectedCandidate returns null until a move or
        // showCandidates selects again.
        selected = -1;
    }

    /**
     * 文脈の候補のうちキーワードで始まる (大文字小文字は区別しない) ものを一覧に出し、その先頭を選びます。
     *
     * @param context 語の前の区切りの文字
     * @param keyword 入力中のキーワード
     */
    public void showCandidates(Object context, String keyword) {
        // An unknown context gives null, which leads to an empty match list whose state is still
        // CAS_SHOW.
        List words = (List) candidates.get(context);
        List matched = new ArrayList();
        if (words != null) {
            // Lowercasing both sides makes the prefix match case-insensitive, e.g. keyword "Str"
            // matches both "string" and "STRUCT"; an empty keyword matches every word.
            String prefix = keyword.toLowerCase();
            for (Object word : words) {
                if (((CandidateWord) word).getWord().toLowerCase().startsWith(prefix)) {
                    matched.add(word);
                }
            }
        }
        shown = matched;
        // The first match is preselected, or -1 when nothing matched.
        selected = matched.isEmpty() ? -1 : 0;
        listState = CandidateListState.CAS_SHOW;
    }

    /**
     * @return 一覧で選んでいる候補。選んでいなければ null
     */
    public CandidateWord getSelectedCandidate() {
        // showCandidates and moveSelection keep selected either at -1 or within the bounds of
        // shown, so the get call stays in range.
        return selected >= 0 ? (CandidateWord) shown.get(selected) : null;
    }

    public void selectPrevious() {
        moveSelection(-1);
    }

    public void selectNext() {
        moveSelection(1);
    }

    public void selectPreviousPage() {
        moveSelection(-PAGE_SIZE);
    }

    public void selectNextPage() {
        moveSelection(PAGE_SIZE);
    }

    /** 選択を動かします。一覧の端で止まります。 */
    private void moveSelection(int delta) {
        if (shown.isEmpty()) {
            return;
        }
        // The index is held within 0 to size-1: with 5 matches and 3 selected, a next page gives
        // min(4, 11) = 4 and a previous page gives max(0, -5) = 0; from -1, selectNext lands on 0.
        selected = Math.max(0, Math.min(shown.size() - 1, selected + delta));
    }

    /**
     * 使った候補を、それを持つ文脈の先頭に移します。
     *
     * @param candidate 使った候補
     */
    public void commitCandidate(CandidateWord candidate) {
        // Every context is checked, and CandidateWord does not override equals, so remove matches
        // only this same object in each list.
        for (Object words : candidates.values()) {
            List list = (List) words;
            if (list.remove(candidate)) {
                // Moving the word to the front makes the next showCandidates list it first; the
                // list already shown keeps its order.
                list.add(0, candidate);
            }
        }
    }
}
