/*
 * Split helper that reports the total unchanged as the fixed width, half the order height as the
 * shown width and the full order height as the billing width. Its remark gives the piece count
 * times pleats per piece, computed by CurtainPieces from total, piece count and pleat size, which
 * also records adjusted widths. Two setting processes are priced at triple rate from order height
 * 4 upward.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

import java.math.BigDecimal;

public class CodeSplitHelper111 extends ICodeSplitHelper {

    @Override
    public String GetFixWidth(double order_height, String piece, double total) {
        return String.valueOf(total);
    }

    @Override
    public double ShowCurtainWidth(double order_height, String piece, double total) {
        return order_height / 2.0;
    }

    @Override
    public double BillingWidth(double order_height, String piece, double total) {
        return order_height;
    }

    @Override
    public String GetRemark(double total, double order_height, String piece, double width, String technology, boolean beiyong, BaseWork work, BaseFabric fabric) {
        FabricMaterials fabricMaterials = CurtainPieces(fabric, technology,
                total, piece, width, work);
        // The remark is empty when piece contains '+'. The pleat count is printed as a double, for
        // example '2*7.0个褶'.
        return fabricMaterials.isFinished()?fabricMaterials.getPieces()+"*"+
                fabricMaterials.getEachPleats().doubleValue()+"个褶":"";
    }

    private FabricMaterials CurtainPieces(BaseFabric fabric, String technology, double total,
                                          String piece,
                                          double width, BaseWork baseWork){
        FabricMaterials fabricMaterials=new FabricMaterials();
        fabricMaterials.setPieces(StaticClassHelper.GetPieces(piece));
        fabricMaterials.setSizePleat(BigDecimal.valueOf(baseWork.getSize_pleat()));
        // Pieces and pleat size are filled in even for '+' pieces, but widths and pleats are not.
        if (piece.contains("+"))
        {
            fabricMaterials.setFinished(false);
            return fabricMaterials;
        }
        fabricMaterials.setEachWidth(BigDecimal.valueOf(total / fabricMaterials.getPieces()));
        //每片打的褶
        fabricMaterials.setEachPleats(BigDecimal.valueOf((int) ((fabricMaterials.getEachWidth().doubleValue() / fabricMaterials.getSizePleat().doubleValue()-
                Math.floor(fabricMaterials.getEachWidth().doubleValue() / fabricMaterials.getSizePleat().doubleValue())) < 0.3 ?
                Math.floor(fabricMaterials.getEachWidth().doubleValue() / fabricMaterials.getSizePleat().doubleValue()) :
                Math.ceil(fabricMaterials.getEachWidth().doubleValue() / fabricMaterials.getSizePleat().doubleValue()))
                +(baseWork.getType().equals("酒杯褶")?1:0)));

        //每片调整后的宽
        fabricMaterials.setRealEachWidth(BigDecimal.valueOf(fabricMaterials.getEachPleats().doubleValue() * fabricMaterials.getSizePleat().doubleValue()));

        //调整后的总宽
        fabricMaterials.setRealWidth(BigDecimal.valueOf(fabricMaterials.getRealEachWidth().doubleValue() * fabricMaterials.getPieces()));

        fabricMaterials.setFinished(true);

        return fabricMaterials;
    }

    @Override
    public double CalculateProcessCost(com.selrelix.appsewing.Entity.Process process, BigDecimal order_height, BigDecimal price) {
        ProcessesPriceRateClass[] processes = new ProcessesPriceRateClass[]{
                new ProcessesPriceRateClass(10595, "布定型", 4, 3),
                new ProcessesPriceRateClass(10596, "纱定型", 4, 3),
        };
        // Only ids 10595 and 10596 at order height 4 or more are tripled; for example, price 2 at
        // height 4 gives 6. A null process or height returns the price unchanged.
        if (process == null || order_height == null)
            return price.doubleValue();
        for (int i = 0; i < processes.length; i++) {
            ProcessesPriceRateClass p = processes[i];
            if (p.id == process.getId() && order_height.doubleValue()>=p.height)
                return price.doubleValue()*p.rate;
        }
        return price.doubleValue();
    }
}
