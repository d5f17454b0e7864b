/*
 * Builds the remark and fixed-width text where the first argument is named width: CurtainPieces118
 * derives pieces and a per-piece pleat or hole count, GetRemark prints them as "pieces * count",
 * and GetFixWidth describes the split either per piece or per "+" segment. ShowCurtainWidth
 * returns width unchanged.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

import java.math.BigDecimal;

public class CodeSplitHelper118 extends ICodeSplitHelper {

    @Override
    public String GetRemark(double width, double height, String fixspecification, double leng, String technology, boolean standingDoor, BaseWork work, BaseFabric baseFabric) {
        // Parameter names differ from the base declaration, but positions match: technology is
        // passed as type and leng as height, and neither changes the result below.
        FabricMaterials materials = CurtainPieces118(baseFabric, technology, width, fixspecification, leng, work);
        if (materials.isFinished()) {
            if (work.getType().equals("打褶") || work.getType().equals("酒杯褶")) {
                return materials.getPieces() + " * " + materials.getEachPleats().intValue() + "个褶";
            } else if (work.getType().equals("打孔")) {
                return materials.getPieces() + " * " + materials.getEachPleats().intValue() + "对孔";
            }
        }
        return "";
    }

    @Override
    public String GetFixWidth(double width, String fixspecification, double width1) {
        StringBuilder builder = new StringBuilder();
        if (!fixspecification.contains("+")) {
            // E.g. "对开" with width1 3 gives "2片*1.50米".
            return StaticClassHelper.GetPieces(fixspecification) + "片" + "*" + NumberFormatter.ChineseRound(width1 / StaticClassHelper.GetPieces(fixspecification), 2) + "米";
        } else {
            String[] str = fixspecification.split("\\+");
            for (int i = 0; i < str.length; i++) {
                // Each segment is scaled as segment/width*width1 at two places and joined with
                // "+".
                str[i] = String.valueOf(NumberFormatter.ChineseRound(Double.parseDouble(str[i]) / width * width1, 2));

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
    public double ShowCurtainWidth(double width, String fixspecification, double height) {
        return width;
    }
    private FabricMaterials CurtainPieces118(BaseFabric baseFabric, String type, double width, String fixSpecification, double height, BaseWork work) {
        FabricMaterials fabricMaterials = new FabricMaterials();
        fabricMaterials.setPieces(StaticClassHelper.GetPieces(fixSpecification));

        // A zero size_pleat returns early with Finished false and no count, so GetRemark gives an
        // empty string.
        if (work.getSize_pleat() == 0) {
            return fabricMaterials;
        }
        fabricMaterials.setSizePleat(BigDecimal.valueOf(work.getSize_pleat()));

        if (!fixSpecification.contains("+")) {
            // Counts round half-up to a whole number instead of up: width 3.2 over 2 pieces at 0.5
            // gives 3.2, so 3 where ceil would give 4.
            fabricMaterials.setEachPleats(NumberFormatter.ChineseRound((width / fabricMaterials.getPieces() / fabricMaterials.getSizePleat().doubleValue()), 0));
            fabricMaterials.setFinished(true);
        } else {
            fabricMaterials.setFinished(false);
        }
        return fabricMaterials;
    }

}
