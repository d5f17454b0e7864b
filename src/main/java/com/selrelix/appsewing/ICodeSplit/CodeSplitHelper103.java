/*
 * Split helper that pads fixed widths by 5 percent and builds a remark from a hem allowance text
 * plus, for a single piece count, the pleat or hole count per piece. The hem text depends on
 * technology 定高, the order height band and whether the work field is 纱. The per-piece count comes
 * from total, piece count and the work's pleat size.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

import java.math.BigDecimal;

public class CodeSplitHelper103 extends ICodeSplitHelper {

    @Override
    public String GetFixWidth(double order_height, String piece, double total) {
        StringBuilder values=new StringBuilder();
        if(!piece.contains("+")){
            // This is the same even split as the plain count, multiplied by 1.05. For example, a
            // total of 4 over 2 pieces gives ChineseRound(2.1, 2).
            return StaticClassHelper.GetPieces(piece)+"片*"+ NumberFormatter.ChineseRound(total/StaticClassHelper.GetPieces(piece)*1.05,2)+"米";
        }
        String[] arr =piece.split("\\+");
        for (int i=0;i<arr.length;i++) {
            arr[i]= String.valueOf(NumberFormatter.ChineseRound(new BigDecimal(arr[i]).doubleValue()/order_height*total*1.05,2));
            if((i+1)==arr.length)
                values.append(arr[i]);
            else{
                values.append(arr[i]);
                values.append("+");
            }
        }
        return values.toString();
    }

    @Override
    public double ShowCurtainWidth(double order_height, String piece, double total) {
        return order_height;
    }

    @Override
    public String GetRemark(double total, double order_height, String piece, double width, String technology, boolean beiyong, BaseWork work, BaseFabric fabric) {
        StringBuilder values = new StringBuilder();
        FabricMaterials fabricMaterials=new FabricMaterials();
        fabricMaterials.setSizePleat(BigDecimal.valueOf(work.getSize_pleat()));
        //定高时按高度选底边说明
        String heights = "底边：10+10; ";
        // Hem text for 定高 depends on the height band. Up to 2.4 keeps 10+10; above 2.4 up to 2.5
        // gives 8+3 (5+5 for 纱); above 2.5 up to 2.6 gives 5+3 (5+5 for 纱); above 2.6 up to 2.71
        // gives 3+3; above 2.71 gives no hem text.
        if (technology.equals("定高") && !(order_height <= 2.4)) {
            if (order_height <= 2.5) {
                heights = !work.getField().equals("纱") ? "底边：8+3; " : "底边：5+5; ";
            } else if (!(order_height <= 2.6)) {
                heights = order_height <= 2.71 ? "底边：3+3; " : "";
            } else {
                heights = !work.getField().equals("纱") ? "底边：5+3; " : "底边：5+5; ";
            }
        }
        values.append(heights);
        // A '+' in piece skips the count, so only the hem text is returned.
        if(!piece.contains("+")){
            fabricMaterials.setPieces(StaticClassHelper.GetPieces(piece));
            fabricMaterials.setEachWidth(BigDecimal.valueOf(total/fabricMaterials.getPieces()));
            BigDecimal eachPleats = NumberFormatter.ChineseRound(fabricMaterials.getEachWidth().doubleValue()/fabricMaterials.getSizePleat().doubleValue(),2);
            // Outside 定高 and not 酒杯褶, a fraction above 0.2 rounds down and a non-zero fraction of
            // 0.2 or less rounds up: 10.3 gives 10 and 10.15 gives 11. For 定高 or 酒杯褶 the count is
            // always rounded up.
            fabricMaterials.setEachPleats(!technology.equals("定高") &&
                    !((Math.ceil(eachPleats.doubleValue()) - eachPleats.doubleValue())>=0.8) && !work.getType().equals("酒杯褶")
                    ?
                    BigDecimal.valueOf(Math.floor(eachPleats.doubleValue())):
                    BigDecimal.valueOf(Math.ceil(eachPleats.doubleValue())));
            values.append(fabricMaterials.getPieces());
            values.append("片*");
            values.append(fabricMaterials.getEachPleats());
            // 打孔 work is labelled as hole pairs; every other type is labelled as pleats.
            values.append(work.getType().equals("打孔")?"对孔":"个褶");
        }
        return values.toString();
    }
}
