/*
 * Parses dotted version strings into integer parts and orders them part by part, padding the
 * shorter one with zeros, so "6.1" equals "6.1.0" and "6.10" is newer than "6.9".
 */
package com.fenralia.astah.extension.plugin;

/**
 * プラグインが求める、またはエンジンの版。"6.1" のように点で区切った数で比べます。
 * 足りない桁は 0、数で始まらない桁も 0 とみなします。
 */
class AstahTargetEngineVersion implements Comparable {

    private final int[] numbers;

    /**
     * @param version 版の文字列
     */
    AstahTargetEngineVersion(String version) {
        // A null version gives no parts, so it compares equal to "0".
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = leadingNumber(parts[i].trim());
        }
    }

    /**
     * Reads only the leading digits, so "1beta" gives 1 and "beta" gives 0. A digit run too long
     * for an int counts as Integer.MAX_VALUE, which is newer than any part that parses.
     */
    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * @param other 比べる版
     * @return この版が新しければ正、同じなら 0、古ければ負
     */
    @Override
    public int compareTo(Object other) {
        int[] others = ((AstahTargetEngineVersion) other).numbers;
        int length = Math.max(numbers.length, others.length);
        for (int i = 0; i < length; i++) {
            int mine = i < numbers.length ? numbers[i] : 0;
            int theirs = i < others.length ? others[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
