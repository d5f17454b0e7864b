/*
 * Split helper that offers four adjustable splicing options for the 定高 technology and enables the
 * adjust-process dialog. It formats the fixed width in one of two ways: a piece count times an
 * equal width, or shares of the total separated by '+'. The curtain width shown is the order
 * height unchanged, and the remark is empty.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.AdjustProcessesClass;
import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;
import com.selrelix.appsewing.Entity.WorkProcessRate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CodeSplitHelper1 extends ICodeSplitHelper{
    /**
     * 定高时返回可调整的拼接工艺
     */
    @Override
    public List<AdjustProcessesClass> GetCurrentAdjustableProcesses(String technology, String style, int[] processes) {
        // Any occurrence of process 45 in processes switches every rate below from 1.0 to 2.0. An
        // empty array keeps 1.0.
        int stretch =0;//包含工序45时倍率为2
        for (int process:processes) {
            if(process==45){
                stretch=1;
                break;
            }
        }
        List<AdjustProcessesClass> adjust = new ArrayList<>();
        adjust.add(new AdjustProcessesClass(1,"拼接","布带接高", new int[0] ,new WorkProcessRate[]{new WorkProcessRate(94,stretch!=0?2.0:1.0),new WorkProcessRate(108,stretch!=0?2.0:1.0)}, new int[]{42}));
        // All four candidates share type 拼接. Only this option depends on style, using process 95
        // for 布 and 109 for any other style.
        adjust.add(new AdjustProcessesClass(2,"拼接","原布接高", new int[0], new WorkProcessRate[]{new WorkProcessRate("布".equals(style) ? 95: 109,stretch!=0?2.0:1.0),new WorkProcessRate(108,stretch!=0?2.0:1.0)}, new int[]{41, 115}));
        adjust.add(new AdjustProcessesClass(3,"拼接","接底边", new int[0] ,new WorkProcessRate[]{new WorkProcessRate(96,stretch!=0?2.0:1.0),new WorkProcessRate(108,stretch!=0?2.0:1.0)}, new int[]{41, 42}));
        adjust.add(new AdjustProcessesClass(4,"拼接","接底边+接大腰", new int[0], new WorkProcessRate[]{new WorkProcessRate(94,stretch!=0?2.0:1.0),new WorkProcessRate(96,stretch!=0?2.0:1.0),new WorkProcessRate(108,stretch!=0?2.0:1.0)},new int[]{41, 42}));

        List<AdjustProcessesClass> result = new ArrayList<>();
        // Options are returned only for technology 定高, and because every candidate is 拼接 the
        // filter keeps all four. Other technologies get an empty list, and a null technology
        // throws NullPointerException.
        if (technology.equals("定高"))
            result.addAll(adjust.stream().filter(p-> p.getType().equals("拼接")).collect(Collectors.toList()));
        return result;
    }

    /**
     * 获取固定工艺宽度
     *
     * @param order_height 订单宽
     * @param piece        片数
     * @param total        总数
     * @return string
     */
    @Override
    public String GetFixWidth(double order_height, String piece, double total) {
        StringBuilder values=new StringBuilder();
        // Without a '+', GetPieces reads piece as a count and the total is split evenly. For
        // example, a total of 3 over 2 pieces gives 2片*, then ChineseRound(1.5, 2), then 米.
        if(!piece.contains("+")){
            return StaticClassHelper.GetPieces(piece)+"片*"+ NumberFormatter.ChineseRound(total/StaticClassHelper.GetPieces(piece),2)+"米";
        }
        // Each '+' part becomes its share of order_height scaled to total: parts 1+2 with
        // order_height 3 and total 6 give 2 and 4, joined by '+' with no trailing separator. A
        // non-numeric part makes parseDouble throw NumberFormatException.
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
    public String GetRemark(double total, double order_height, String piece, double width, String technology, boolean beiyong, BaseWork work, BaseFabric fabric) {
        return "";
    }

    /**
     * 订单宽变化
     *
     * @param order_height 订单宽
     * @param piece        片数
     * @param total        延米数
     */
    @Override
    public double ShowCurtainWidth(double order_height, String piece, double total) {
        return order_height;
    }
    /**
     * 是否允许弹起调整工艺框
     *
     * @return bool
     */
    @Override
    public boolean isShowBtnAdjustProcess() {
        return true;
    }
}
