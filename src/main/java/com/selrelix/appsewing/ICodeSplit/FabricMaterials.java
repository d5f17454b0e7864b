/*
 * Holds the results of one curtain calculation, filled by the helpers through setters or directly
 * through its public fields and read back by their remark methods.
 */
package com.selrelix.appsewing.ICodeSplit;

import java.math.BigDecimal;

public class FabricMaterials {

    /**
     * Number of curtain pieces from StaticClassHelper.GetPieces; 0 until set.
     */
    public int pieces;
    //每一片的布艺宽度
    public BigDecimal EachWidth;

    public BigDecimal RealEachWidth;

    //实际的宽度
    public BigDecimal RealWidth;

    /**
     * Per-piece pleat or hole count; stays null unless a helper finished the calculation, so
     * readers check Finished before calling intValue.
     */
    public BigDecimal EachPleats;

    /**
     * False by default; helpers set it true only for specs without "+".
     */
    public boolean Finished;

    public BigDecimal SizePleat;

    public int getPieces() {
        return pieces;
    }

    public void setPieces(int pieces) {
        this.pieces = pieces;
    }

    public BigDecimal getEachWidth() {
        return EachWidth;
    }

    public void setEachWidth(BigDecimal eachWidth) {
        EachWidth = eachWidth;
    }

    public BigDecimal getRealEachWidth() {
        return RealEachWidth;
    }

    public void setRealEachWidth(BigDecimal realEachWidth) {
        RealEachWidth = realEachWidth;
    }

    public BigDecimal getRealWidth() {
        return RealWidth;
    }

    public void setRealWidth(BigDecimal realWidth) {
        RealWidth = realWidth;
    }

    public BigDecimal getEachPleats() {
        return EachPleats;
    }

    public void setEachPleats(BigDecimal eachPleats) {
        EachPleats = eachPleats;
    }

    public boolean isFinished() {
        return Finished;
    }

    public void setFinished(boolean finished) {
        Finished = finished;
    }

    public BigDecimal getSizePleat() {
        return SizePleat;
    }

    public void setSizePleat(BigDecimal sizePleat) {
        SizePleat = sizePleat;
    }
}
