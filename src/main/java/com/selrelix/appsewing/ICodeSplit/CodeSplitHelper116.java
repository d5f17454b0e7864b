/*
 * Produces pieces-times-count remarks where the pleat spacing can come from the fabric's alignment
 * setting instead of the work. GetRemark relies on GetCurtainCondition, which splits height over
 * the spec's pieces, picks a spacing and rounds the per-piece count up; ShowCurtainWidth and
 * GetFixWidth pass their inputs through unchanged.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

import java.math.BigDecimal;

public class CodeSplitHelper116 extends ICodeSplitHelper {

    @Override
    public String GetFixWidth(double height, String fixspecification, double width1) {
        return String.valueOf(width1);
    }

    @Override
    public String GetRemark(double height, double quantity, String fixspecification, double pieceQuantity, String type, boolean standingDoor, BaseWork work, BaseFabric baseFabric) {
        FabricMaterials materials = GetCurtainCondition(baseFabric, height, fixspecification, work, type);
        // A "+" spec has no count and gives an empty string.
        if (!materials.isFinished()) {
            return "";
        }
        // There is no "定宽" check here, so pleats and holes both get a remark for any type once
        // finished.
        if (work.getType().equals("打褶") || work.getType().equals("酒杯褶")) {
            // The format is pieces*count, e.g. "2*8个褶".
            return materials.getPieces() + "*" + materials.getEachPleats().intValue() + "个褶";
        } else if (work.getType().equals("打孔")) {
            return materials.getPieces() + "*" + materials.getEachPleats().intValue() + "对孔";
        }
        return "";
    }


    /**
     * 计算每片宽度、褶距以及每片的褶数
     */
    private FabricMaterials GetCurtainCondition(BaseFabric baseFabric, double height, String fixSpecification, BaseWork work, String type) {
        FabricMaterials materials = new FabricMaterials();
        materials.setSizePleat(BigDecimal.valueOf(work.getSize_pleat()));
        materials.setPieces(StaticClassHelper.GetPieces(fixSpecification));
        // Each width is height per piece at two places, e.g. 3 over 2 pieces gives 1.50.
        materials.setEachWidth(NumberFormatter.ChineseRound(height / materials.getPieces(), 2));

        // Without fabric, the spacing stays at the work's size_pleat set above.
        if (baseFabric == null) {
            materials.setSizePleat(BigDecimal.valueOf(work.getSize_pleat()));
        } else {
            //这就是以面料里面的这个设置的基准来获取到的这个褶距
            if (type.equals("定高") && baseFabric.getAlign().getHorizon() != 0) {
                // For "定高" the spacing is horizon over horizon_quantity, for "定宽" vertical over
                // vertical_quantity, both at two places; a zero horizon or vertical falls back to
                // size_pleat.
                materials.SizePleat = NumberFormatter.ChineseRound(baseFabric.getAlign().getHorizon() / baseFabric.getAlign().getHorizon_quantity(), 2);
            } else if (type.equals("定宽") && baseFabric.getAlign().getVertical() != 0) {
                materials.SizePleat = NumberFormatter.ChineseRound(baseFabric.getAlign().getVertical() / baseFabric.getAlign().getVertical_quantity(), 2);
            } else {
                //这就是既是有面料,而且这面料里面没有设置基准
                materials.SizePleat = BigDecimal.valueOf(work.getSize_pleat());
            }
        }

        if (fixSpecification.contains("+")) {
            // EachPleats stays null for "+" specs.
            materials.Finished = false;
        } else {
            // The count rounds up, then keeps two decimals: 1.50 over 0.4 is 3.75, giving 4.00,
            // which GetRemark reads with intValue as 4.
            materials.EachPleats = NumberFormatter.ChineseRound(Math.ceil(materials.getEachWidth().doubleValue() / materials.getSizePleat().doubleValue()), 2);
            materials.Finished = true;
        }
        return materials;
    }

    @Override
    public double ShowCurtainWidth(double height, String fixspecification, double quantity) {
        return height;
    }




}
