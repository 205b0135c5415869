/*
 * Sorts process boxes by the dotted ID kept in the "jude.dfd.id" tagged value. The ID is split
 * into parts, and matching parts are compared from left to right. An object with no ID, or one
 * that is not a UModelElement, sorts after every object that has an ID.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.Comparator;

/**
 * データフロー図のプロセスボックスを ID（タグ付き値 "jude.dfd.id"）の順に並べます。
 * ID は "." で区切った番号として比べ（"1.2" は "1.10" より前）、ID の無いものは後ろにします。
 */
public class ProcessBoxIdComparator implements Comparator {

	/** プロセスボックスの ID のタグ */
	public static final String DFD_ID_TAG = "jude.dfd.id";

	@Override
	public int compare(Object a, Object b) {
		String ia = getId(a);
		String ib = getId(b);
		if (ia == null || ib == null) {
			// If only a has no ID, the result is 1 and a goes after b. If only b has no ID, the
			// result is -1. Two objects without IDs compare as equal.
			return ia == null ? (ib == null ? 0 : 1) : -1;
		}
		// The limit of -1 keeps trailing empty parts, so "1." splits into "1" and "".
		String[] pa = ia.split("\\.", -1);
		String[] pb = ib.split("\\.", -1);
		for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
			int c = comparePart(pa[i].trim(), pb[i].trim());
			if (c != 0) {
				return c;
			}
		}
		// When all shared parts are equal, the shorter ID comes first, so "1.2" sorts before
		// "1.2.1".
		return Integer.compare(pa.length, pb.length);
	}

	private static int comparePart(String a, String b) {
		try {
			// Parts are compared as numbers only when both parse as longs, so "2" comes before
			// "10". If either part fails to parse, both are compared as strings, so "a" against
			// "10" uses compareTo.
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private static String getId(Object o) {
		if (!(o instanceof UModelElement)) {
			return null;
		}
		UTaggedValue tv = ((UModelElement) o).getTaggedValue(DFD_ID_TAG);
		if (tv == null || tv.getValue() == null || tv.getValue().getBody() == null
				|| tv.getValue().getBody().length() == 0) {
			return null;
		}
		return tv.getValue().getBody();
	}
}
