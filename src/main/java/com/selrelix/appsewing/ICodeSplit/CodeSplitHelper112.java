/*
 * Builds curtain remarks for a spec where the first argument, height, is the width being split:
 * GetRemark asks CurtainPieces112 for pieces and holes per piece and prints their product,
 * GetRopeCurtainRemark prints the width per piece, and the shown and fixed widths pass straight
 * through. Specs with "+" produce no count and an empty remark.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

import java.math.BigDecimal;

public class CodeSplitHelper112 extends ICodeSplitHelper {

    @Override
    public String GetFixWidth(double height, String fixspecification, double width1) {
        return String.valueOf(width1);
    }

    @Override
    public String GetRemark(double height, double quantity, String fixspecification, double pieceQuantity, String type, boolean standingDoor, BaseWork work, BaseFabric baseFabric) {
        FabricMaterials materials = CurtainPieces112(baseFabric, type, height, fixspecification, pieceQuantity, work);
        // A remark appears only for type "定宽" once the count is finished; e.g. 2 pieces with 4
        // holes each print "8对孔", the product rather than pieces*count.
        if (materials.isFinished() && type.equals("定宽")) {

            if (work.getType().equals("打褶") || work.getType().equals("酒杯褶")) {
                return materials.getPieces() * materials.getEachPleats().intValue() + "个褶";
            } else if (work.getType().equals("打孔")) {
                return materials.getPieces() * materials.getEachPleats().intValue() + "对孔";
            }
        }
        return "";
    }

    @Override
    public double ShowCurtainWidth(double height, String fixspecification, double quantity) {
        return height;
    }

    /**
     * 打孔时计算每片的孔数
     */
    private FabricMaterials CurtainPieces112(BaseFabric baseFabric, String type, double height, String fixSpecification, double pieceQuantity, BaseWork work) {
        FabricMaterials fabricMaterials = new FabricMaterials();
        fabricMaterials.setPieces(StaticClassHelper.GetPieces(fixSpecification));
        fabricMaterials.setSizePleat(BigDecimal.valueOf(work.getSize_pleat()));

        switch (work.getType()) {
            case "打孔":
                if (!fixSpecification.contains("+")) {
                    // Holes per piece round up: height 3, "对开" (2 pieces) and size_pleat 0.4 give
                    // ceil(1.5/0.4) = ceil(3.75) = 4.
                    fabricMaterials.setEachPleats(BigDecimal.valueOf(Math.ceil(height / fabricMaterials.getPieces() / fabricMaterials.getSizePleat().doubleValue())));
                    fabricMaterials.setFinished(true);
                } else {
                    fabricMaterials.setFinished(false);
                }
                break;
        }
        return fabricMaterials;
    }

    @Override
    public String GetRopeCurtainRemark(double height, String fixspecification, double quantity) {
        if (!fixspecification.contains("+")) {
            // E.g. height 3 with "对开" gives 1.50, rounded half-up to two places.
            return "对应窗帘规格:" + NumberFormatter.ChineseRound(height / StaticClassHelper.GetPieces(fixspecification), 2);
        }
        return "";
    }


}
