/*
 * Treats the first argument as the base length for both billing and display, adds no remark, and
 * formats the fixed width by scaling each "+" segment of the spec to width1.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

public class CodeSplitHelper113 extends ICodeSplitHelper {

    @Override
    public String GetFixWidth(double height, String fixspecification, double width1) {
        StringBuilder builder = new StringBuilder();
        if (!fixspecification.contains("+")) {
            // Without "+", the raw double gets a 米 suffix, e.g. "2.4米".
            return width1 + "米";
        } else {
            // Each segment becomes segment/height*width1 at two places, joined by "+": spec
            // "1.5+1.5", height 3 and width1 2.4 give "1.20+1.20"; a non-numeric segment throws
            // NumberFormatException.
            String[] str = fixspecification.split("\\+");
            for (int i = 0; i < str.length; i++) {
                str[i] = String.valueOf(NumberFormatter.ChineseRound(Double.parseDouble(str[i]) / height * width1, 2));

                if (i + 1 == str.length) {
                    builder.append(str[i]);
                } else {
                    builder.append(str[i]);
                    builder.append("+");
                }
            }
            return builder.toString();
        }
    }

    @Override
    public double BillingWidth(double height, String fixspecification, double width1) {
        return height;
    }

    @Override
    public String GetRemark(double height, double quantity, String fixspecification, double pieceQuantity, String type, boolean standingDoor, BaseWork work, BaseFabric baseFabric) {
        return "";
    }

    @Override
    public double ShowCurtainWidth(double height, String fixspecification, double quantity) {
        return height;
    }


}
