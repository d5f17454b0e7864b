/*
 * Turns a curtain spec into a piece count: named specs map through a code, so "对开" gives two
 * pieces and the other three names give one, while other specs are counted from the spec text.
 */
package com.selrelix.appsewing.ICodeSplit;

public class StaticClassHelper {

    public static int GetPieces(String type) {
        int pieces = -1;
        switch (type) {
            case "左单开":
                pieces = 1;
                break;
            case "右单开":
                pieces = 2;
                break;
            case "对开":
                pieces = 3;
                break;
            case "单片":
                pieces = 0;
                break;
            default:
                // 其他规格直接按段数或前缀数字得到片数
                if (type.contains("+")) {
                    return type.split("\\+").length;
                } else {
                    // Drops the last character and parses the rest, e.g. "4片" gives 4; a
                    // non-integer prefix throws NumberFormatException.
                    return Integer.parseInt(type.substring(0, type.length() - 1));
                }
        }
        switch (pieces) {
            case 1:
            case 2:
                return 1;
            case 3:
                return 2;
            case 0:
                return 1;
            default:
                return pieces;
        }
    }
}
