/*
 * Split helper whose fixed width uses the same even split or proportional '+' split as the plain
 * variant. Its remark counts pleats or holes per piece through CurtainPieces105. The remark is
 * non-empty only when that helper marks the result finished and the work type is 打褶, 酒杯褶 or 打孔.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

import java.math.BigDecimal;

public class CodeSplitHelper105 extends ICodeSplitHelper {

    @Override
    public String GetFixWidth(double order_height, String piece, double total) {
        StringBuilder values=new StringBuilder();
        if(!piece.contains("+")){
            return StaticClassHelper.GetPieces(piece)+"片*"+ NumberFormatter.ChineseRound(total/StaticClassHelper.GetPieces(piece),2)+"米";
        }
        String[] arr =piece.split("\\+");
        for (int i=0;i<arr.length;i++) {
            arr[i]= String.valueOf(NumberFormatter.ChineseRound((Double.parseDouble(arr[i])/order_height)*total,2));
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
        FabricMaterials fabricMaterials = CurtainPieces105(fabric, technology, total, piece, width, work);
        if(fabricMaterials.isFinished()){
            if(work.getType().equals("打褶")||work.getType().equals("酒杯褶")){
                // The count is printed via intValue, dropping any fraction. For example, 2 pieces
                // with 6 pleats gives '2 * 6个褶'.
                return fabricMaterials.getPieces()+" * "+fabricMaterials.getEachPleats().intValue()+"个褶";
            }
            if(work.getType().equals("打孔")){
                return fabricMaterials.getPieces()+" * "+fabricMaterials.getEachPleats().intValue()+"对孔";
            }
        }
        return "";
    }

    private FabricMaterials CurtainPieces105(BaseFabric fabric,String technology,double total,String piece,double width,BaseWork work){
        FabricMaterials fabricMaterials=new FabricMaterials();
        fabricMaterials.setSizePleat(BigDecimal.valueOf(work.getSize_pleat()));
        // GetPieces runs before the '+' check, so it receives the raw piece string even for split
        // pieces.
        fabricMaterials.setPieces(StaticClassHelper.GetPieces(piece));
        // Only the three listed types set finished. For any other type the switch leaves the
        // fields set above and no pleat count.
        switch (work.getType()){
            case "打褶":
            case "酒杯褶":
                if(piece.contains("+"))
                {
                    fabricMaterials.setFinished(false);
                    break;
                }
                //半片宽按0.14的间距计算褶数，再加一个
                fabricMaterials.setEachPleats(BigDecimal.valueOf((int)Math.ceil( total / fabricMaterials.getPieces() / 2.0 / 0.14) + 1));
                fabricMaterials.setFinished(true);
                break;
            case "打孔":
                if(piece.contains("+"))
                {
                    fabricMaterials.setFinished(false);
                    break;
                }
                // Holes use the pleat size instead: a total of 3 over 2 pieces with size 0.15
                // gives ChineseRound(10, 0).
                fabricMaterials.setEachPleats(NumberFormatter.ChineseRound(total / fabricMaterials.getPieces() / fabricMaterials.getSizePleat().doubleValue(), 0));
                fabricMaterials.setFinished(true);
                break;
        }
        return fabricMaterials;
    }
}
