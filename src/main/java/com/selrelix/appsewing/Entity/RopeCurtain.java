/*
 * Width and finish as BigDecimal plus a piece string; MesOrderRope holds one of these as its
 * curtain.
 */
package com.selrelix.appsewing.Entity;

import java.math.BigDecimal;

public class RopeCurtain {
    /**
     * BigDecimal fields start null, not zero, so calling arithmetic on an unset value throws
     * NullPointerException.
     */
    BigDecimal finish;
    String piece;
    BigDecimal width;

    public BigDecimal getWidth() {
        return this.width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }

    public BigDecimal getFinish() {
        return this.finish;
    }

    public void setFinish(BigDecimal finish) {
        this.finish = finish;
    }

    public String getPiece() {
        return this.piece;
    }

    public void setPiece(String piece) {
        this.piece = piece;
    }
}
