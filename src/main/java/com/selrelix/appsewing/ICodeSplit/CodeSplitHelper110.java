/*
 * Split helper that shows the total, rather than the order height, as the curtain width and widens
 * fixed widths by a factor of 1.08. The remark is empty.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

public class CodeSplitHelper110 extends ICodeSplitHelper {

    @Override
    public double ShowCurtainWidth(double order_height, String piece, double total) {
        return total;

    }


    /**
     * 计算拼接窗帘布的成品宽，按1.08倍计算
     */
    @Override
    public String GetFixWidth(double order_height, String piece, double total) {
        StringBuilder values=new StringBuilder();
        if(!piece.contains("+")){
            // Example: a total of 3 over 2 pieces gives 1.5 times 1.08, passed to ChineseRound as
            // 1.62.
            return StaticClassHelper.GetPieces(piece)+"片*"+ NumberFormatter.ChineseRound((total/StaticClassHelper.GetPieces(piece))*1.08,2)+"米";
        }
        String[] arr =piece.split("\\+");
        for (int i=0;i<arr.length;i++) {
            // Each '+' part takes its share of order_height applied to total, widened by 1.08
            // before rounding, and the parts are joined with '+'.
            arr[i]= String.valueOf(NumberFormatter.ChineseRound((Double.parseDouble(arr[i])/order_height* total*1.08),2));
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
    public String GetRemark(double total, double order_height, String piece, double width, String technology, boolean beiyong, BaseWork work, BaseFabric fabric) {
        return "";
    }

}
