/*
 * Defines the hooks each helper fills in: three abstract text and width methods, plus defaults for
 * process adjustment, rope-curtain remarks and billing width that subclasses may override.
 * Defaults and helpers alike decide from the presence of "+" whether a spec is multi-segment or a
 * named one that StaticClassHelper turns into a piece count.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.AdjustProcessesClass;
import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the per-supplier helpers built by CodeSplitHelperFactory. The default hooks offer no
 * adjustable processes, keep quantities unchanged and cost a process at newPrice.
 */
public abstract class ICodeSplitHelper {

    public boolean IsShowBtnAdjustProcess;

    public abstract String GetFixWidth(double height, String fixspecification, double width);


    public abstract double ShowCurtainWidth(double height, String fixspecification, double quantity);

    /**
     * Returns a new empty list on each call, so a caller may add to it without affecting others.
     */
    public List<AdjustProcessesClass> GetCurrentAdjustableProcesses(String latch, String fixspecification, int[] ids) {
        return new ArrayList<>();
    }

    public double ResetProcessPrice(int id, double quantity, List<Integer> codeIds) {
        return quantity;
    }

    public double CalculateProcessCost(com.selrelix.appsewing.Entity.Process process, BigDecimal pieceQuantity, BigDecimal newPrice) {
        return newPrice.doubleValue();
    }

    public boolean isShowBtnAdjustProcess() {

        return false;
    }

    public void setShowBtnAdjustProcess(boolean showBtnAdjustProcess) {
        IsShowBtnAdjustProcess = showBtnAdjustProcess;
    }

    /**
     * Without "+", each piece is quantity over the GetPieces count: "对开" with quantity 3 gives
     * "对应窗帘宽度:2片 * 1.50米"; a "+" spec is echoed as is.
     */
    public String GetRopeCurtainRemark(double height, String fixspecification, double quantity) {
        if (!fixspecification.contains("+")) {
            return "对应窗帘宽度:" + StaticClassHelper.GetPieces(fixspecification) + "片" + " * " + NumberFormatter.ChineseRound(quantity / StaticClassHelper.GetPieces(fixspecification), 2) + "米";
        } else {
            return "对应窗帘宽度:" + fixspecification + "米";
        }
    }

    /**
     * Defaults to the shown width, so a subclass overriding only ShowCurtainWidth bills the same
     * figure.
     */
    public double BillingWidth(double height, String fixspecification, double quantity) {
        return ShowCurtainWidth(height, fixspecification, quantity);
    }

    public abstract String GetRemark(double height, double quantity, String fixspecification, double pieceQuantity, String type, boolean standingDoor, BaseWork work, BaseFabric baseFabric);

    /**
     * An inner, non-static class, so instances need an enclosing helper; the constructor is
     * package-private and stores amount as rate.
     */
    public class ProcessesPriceRateClass {
        //这是工艺的id
        public int id;
        //这是工艺的名称
        public String name;
        public double height;
        //这个参数就会意味着,他的计算方式
        public double rate;

        ProcessesPriceRateClass(int id, String name, double height, double amount) {
            this.id = id;
            this.name = name;
            this.height = height;
            this.rate = amount;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }
    }

}
