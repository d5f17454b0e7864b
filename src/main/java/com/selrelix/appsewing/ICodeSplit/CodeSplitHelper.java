/*
 * Base split helper that passes values through: the fixed width is just the total as text, the
 * shown curtain width is the order height unchanged, and the remark is always empty.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

public class CodeSplitHelper extends ICodeSplitHelper {

    @Override
    public String GetFixWidth(double order_height, String piece, double total) {
        return total + "";
    }

    @Override
    public double ShowCurtainWidth(double order_height, String piece, double total) {
        return order_height;
    }

    @Override
    public String GetRemark(double total, double order_height, String piece, double width, String technology, boolean beiyong, BaseWork work, BaseFabric fabric) {
        return "";
    }
}
