/*
 * Supplies the simplest behavior: the fixed width is width1 as a plain string, the shown width is
 * the first argument, and there is never a remark; all other hooks keep the base defaults.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

public class CodeSplitHelper121 extends ICodeSplitHelper {

    @Override
    public String GetFixWidth(double height, String fixspecification, double width1) {
        return String.valueOf(width1);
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
