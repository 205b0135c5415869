/*
 * Orders presentations by ascending getDepth, so shallower ones come first. Objects that are not
 * IJomtPresentation count as depth 0.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.Comparator;

/**
 * プロジェクトのフォントを当て直す図要素を、図の奥にあるもの (深さの小さいもの) から並べる比較。
 * 深さを持たない図要素は最も奥にあるものとして扱います。
 */
class PresentationComparator implements Comparator {

    final SetProjectFontCommand command;

    PresentationComparator(SetProjectFontCommand command) {
        this.command = command;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Integer.compare avoids the overflow that subtracting two extreme depths could cause.
        return Integer.compare(depth(o1), depth(o2));
    }

    private static int depth(Object presentation) {
        return presentation instanceof IJomtPresentation ? ((IJomtPresentation) presentation).getDepth() : 0;
    }
}
