/*
 * Checks the order-card strings and billing numbers each supplier's split helper gives: fixed
 * widths, hem, pleat and hole remarks, shown and billed widths, process prices and resets, and the
 * processes offered for adjustment. It then checks the counts Utils.GetCount takes from the
 * current work and the piece counts of StaticClassHelper. Each test picks its helper by writing
 * the static Api.supplier and then asking the factory, so every test shares that static and sets
 * it before use. Work, process and fabric entities are built by Gson from short JSON strings.
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selrelix.appsewing.Entity.AdjustProcessesClass;
import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;
import com.selrelix.appsewing.Entity.Process;
import com.selrelix.appsewing.Entity.workResponse;
import com.selrelix.appsewing.ICodeSplit.CodeSplitHelperFactory;
import com.selrelix.appsewing.ICodeSplit.ICodeSplitHelper;
import com.selrelix.appsewing.ICodeSplit.StaticClassHelper;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.Utils;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the order card and the wages rest on: each supplier's helper, counts and pieces. */
public class RulesTest extends AppTest {
    /**
     * One Gson instance builds every test entity from JSON, so the tests need no setters or
     * constructors of the entity classes.
     */
    private static final Gson gson = new Gson();

    /**
     * The factory takes no argument, so the supplier is written to the static Api.supplier before
     * the factory is called; that value stays set after this returns.
     */
    private static ICodeSplitHelper helper(int supplier) {
        Api.supplier = supplier;
        return CodeSplitHelperFactory.createCodeSplitHelper();
    }

    /**
     * The pleat is a double, so an int 0 passed in becomes 0.0 in the JSON text.
     */
    private static BaseWork work(String type, double pleat, String field) {
        return gson.fromJson("{\"type\":\"" + type + "\",\"size_pleat\":" + pleat + ",\"field\":\"" + field + "\"}", BaseWork.class);
    }

    /**
     * Only the id is in the JSON; every other field keeps its Gson default.
     */
    private static Process process(int id) {
        return gson.fromJson("{\"id\":" + id + "}", Process.class);
    }

    /**
     * The expected widths split the finished width over the parts: 2.8 over two pieces is 1.40
     * each, and 6.0 split 1:2 is 2.00 and 4.00. Fixed width offers no adjustable process, while
     * supplier 1 with fixed height offers four, in the order asserted.
     */
    @Test
    public void supplier1And104SpliceOnlyFixedHeightsAndSplitTheFinishedWidth() {
        ICodeSplitHelper helper = helper(104);
        assertEquals("2片*1.40米", helper.GetFixWidth(3.0, "2片", 2.8));
        assertEquals("2.00+4.00", helper.GetFixWidth(3.0, "1+2", 6.0));
        assertTrue(helper.isShowBtnAdjustProcess());
        assertTrue(helper.GetCurrentAdjustableProcesses("定宽", "布", new int[]{12}).isEmpty());
        List<AdjustProcessesClass> offers = helper(1).GetCurrentAdjustableProcesses("定高", "布", new int[]{12, 45});
        assertEquals(Arrays.asList("布带接高", "原布接高", "接底边", "接底边+接大腰"),
                Arrays.asList(offers.stream().map(AdjustProcessesClass::getName).toArray()));
        // process 45 doubles the rates; the cloth type chooses 95 over 109
        assertTrue(gson.toJson(offers.get(1)).contains("{\"process\":95,\"rate\":2.0}"));
        // With 纱 and without process 45, the second offer points at process 109 at the plain rate
        // 1.0.
        assertTrue(gson.toJson(helper(1).GetCurrentAdjustableProcesses("定高", "纱", new int[]{12}).get(1))
                .contains("{\"process\":109,\"rate\":1.0}"));
    }

    /**
     * Five percent is added before splitting: 2.8 × 1.05 = 2.94, and half of that is 1.47.
     */
    @Test
    public void supplier103AddsFivePercentAndCountsPleatsUnderItsHem() {
        ICodeSplitHelper helper = helper(103);
        assertEquals("2片*1.47米", helper.GetFixWidth(3.0, "2片", 2.8));
        BaseWork holes = work("打孔", 0.16, "布");
        // Under fixed height, only the fabric field changes the hem split, from 8+3 for 布 to 5+5
        // for 纱; the hole count of 10.0 per piece stays the same.
        assertEquals("底边：8+3; 2片*10.0对孔", helper.GetRemark(3.0, 2.45, "2片", 2.8, "定高", true, holes, null));
        assertEquals("底边：5+5; 2片*10.0对孔", helper.GetRemark(3.0, 2.45, "2片", 2.8, "定高", true, work("打孔", 0.16, "纱"), null));
        // A piece written as parts, 1.5+1.5, keeps the hem text but gets no hole count.
        assertEquals("底边：3+3; ", helper.GetRemark(3.0, 2.7, "1.5+1.5", 2.8, "定高", true, holes, null));
        // not fixed height: 9.38 pleats round down
        assertEquals("底边：10+10; 2片*9.0对孔", helper.GetRemark(3.0, 2.45, "2片", 2.8, "定宽", true, holes, null));
    }

    @Test
    public void supplier105CountsPleatsOfHalfAPieceAndHolesByThePleatSize() {
        ICodeSplitHelper helper = helper(105);
        assertEquals("2片*1.40米", helper.GetFixWidth(3.0, "2片", 2.8));
        assertEquals("2 * 9个褶", helper.GetRemark(4.0, 2.6, "2片", 3.0, "定宽", true, work("打褶", 0.12, "布"), null));
        // The expected 10 pairs equal half the 3.0 order width divided by the 0.15 pleat. A part
        // split gives an empty remark.
        assertEquals("2 * 10对孔", helper.GetRemark(3.0, 2.6, "2片", 3.0, "定宽", true, work("打孔", 0.15, "布"), null));
        assertEquals("", helper.GetRemark(3.0, 2.6, "1.5+1.5", 3.0, "定宽", true, work("打孔", 0.15, "布"), null));
    }

    /**
     * Process 10451 costs 1.5 times its 10.00 price at 4.00 and the plain price at 3.90. Process
     * 10478's 1.0 becomes 0.3 beside 10467, 0.2 beside 10476, and stays 1.0 when chosen alone.
     */
    @Test
    public void supplier109PricesTallWorkHigherAndSomeProcessesByTheirNeighbours() {
        ICodeSplitHelper helper = helper(109);
        assertEquals(15.0, helper.CalculateProcessCost(process(10451), new BigDecimal("4.00"), new BigDecimal("10.00")), 0);
        assertEquals(10.0, helper.CalculateProcessCost(process(10451), new BigDecimal("3.90"), new BigDecimal("10.00")), 0);
        assertEquals(0.3, helper.ResetProcessPrice(10478, 1.0, Arrays.asList(10467, 10478)), 0);
        assertEquals(0.2, helper.ResetProcessPrice(10478, 1.0, Arrays.asList(10476, 10478)), 0);
        assertEquals(1.0, helper.ResetProcessPrice(10478, 1.0, Collections.singletonList(10478)), 0);
        assertEquals("2片*0.85米", helper.GetFixWidth(3.0, "2片", 1.0));
        assertEquals("对应窗帘规格: 1.50", helper.GetRopeCurtainRemark(3.0, "2片", 2.8));
    }

    /**
     * The shown width is the finished 2.8, and eight percent is added: 2.8 × 1.08 = 3.024, halved
     * to 1.512 and written as 1.51.
     */
    @Test
    public void supplier110ShowsTheFinishedWidthAndAddsEightPercent() {
        ICodeSplitHelper helper = helper(110);
        assertEquals(2.8, helper.ShowCurtainWidth(3.0, "2片", 2.8), 0);
        assertEquals("2片*1.51米", helper.GetFixWidth(3.0, "2片", 2.8));
    }

    /**
     * The shown width is half of 3.0, but billing keeps the full 3.0. Process 10595 at 4.00 costs
     * three times its 10.00 price.
     */
    @Test
    public void supplier111ShowsHalfTheWidthBillsAllOfItAndTriplesTallShaping() {
        ICodeSplitHelper helper = helper(111);
        assertEquals(1.5, helper.ShowCurtainWidth(3.0, "2片", 2.8), 0);
        assertEquals(3.0, helper.BillingWidth(3.0, "2片", 2.8), 0);
        assertEquals("2*8.0个褶", helper.GetRemark(3.0, 2.6, "2片", 2.8, "定高", true, work("打褶", 0.2, "布"), null));
        assertEquals(30.0, helper.CalculateProcessCost(process(10595), new BigDecimal("4.00"), new BigDecimal("10.00")), 0);
    }

    /**
     * Only fixed width gets the hole count. Unlike supplier 109's rope remark, this one has no
     * space after the colon.
     */
    @Test
    public void supplier112CountsAllHolesOfFixedWidths() {
        ICodeSplitHelper helper = helper(112);
        assertEquals("14对孔", helper.GetRemark(3.2, 2.6, "2片", 2.8, "定宽", true, work("打孔", 0.25, "布"), null));
        assertEquals("", helper.GetRemark(3.2, 2.6, "2片", 2.8, "定高", true, work("打孔", 0.25, "布"), null));
        assertEquals("对应窗帘规格:1.50", helper.GetRopeCurtainRemark(3.0, "2片", 2.8));
    }

    /**
     * A piece count gives the finished width unsplit, while a part split still divides 6.0 into
     * 2.00 and 4.00.
     */
    @Test
    public void supplier113BillsTheOrderWidthAndFixesTheFinishedOne() {
        ICodeSplitHelper helper = helper(113);
        assertEquals("2.8米", helper.GetFixWidth(3.0, "2片", 2.8));
        assertEquals("2.00+4.00", helper.GetFixWidth(3.0, "1+2", 6.0));
        assertEquals(3.0, helper.BillingWidth(3.0, "2片", 2.8), 0);
    }

    /**
     * With the fabric's align repeat given, the same inputs give 10 pleats per piece under 定高 and
     * 8 under 定宽.
     */
    @Test
    public void supplier116TakesThePleatFromTheFabricsRepeat() {
        ICodeSplitHelper helper = helper(116);
        BaseFabric repeat = gson.fromJson("{\"align\":{\"horizon\":0.64,\"horizon_quantity\":4}}", BaseFabric.class);
        assertEquals("2*10个褶", helper.GetRemark(3.0, 2.6, "2片", 2.8, "定高", true, work("打褶", 0.2, "布"), repeat));
        assertEquals("2*8个褶", helper.GetRemark(3.0, 2.6, "2片", 2.8, "定宽", true, work("打褶", 0.2, "布"), repeat));
        assertEquals("", helper.GetRemark(3.0, 2.6, "1.5+1.5", 2.8, "定宽", true, work("打孔", 0.2, "布"), repeat));
    }

    /**
     * A pleat size of 0 gives an empty remark instead of a count.
     */
    @Test
    public void supplier118RoundsPleatsHalfUpAndSkipsWorkWithoutAPleat() {
        ICodeSplitHelper helper = helper(118);
        assertEquals("2 * 8对孔", helper.GetRemark(3.0, 2.6, "2片", 2.8, "定高", true, work("打孔", 0.2, "布"), null));
        assertEquals("", helper.GetRemark(3.0, 2.6, "2片", 2.8, "定高", true, work("打孔", 0, "布"), null));
        assertEquals("2片*1.40米", helper.GetFixWidth(3.0, "2片", 2.8));
    }

    /**
     * The default helper writes the finished width as plain text, shows the order width and writes
     * no remark. Its rope remark halves 3.0 for 2片, but repeats a split such as 1+2 as written.
     */
    @Test
    public void otherSuppliersKeepTheOrderAsItIs() {
        ICodeSplitHelper helper = helper(100);
        assertEquals("2.8", helper.GetFixWidth(3.0, "2片", 2.8));
        assertEquals(3.0, helper.ShowCurtainWidth(3.0, "2片", 2.8), 0);
        assertEquals("", helper.GetRemark(3.0, 2.6, "2片", 2.8, "定高", true, work("打褶", 0.2, "布"), null));
        assertEquals("对应窗帘宽度:2片 * 1.50米", helper.GetRopeCurtainRemark(3.0, "2片", 3.0));
        assertEquals("对应窗帘宽度:1+2米", helper.GetRopeCurtainRemark(3.0, "1+2", 3.0));
    }

    /**
     * GetCount reads the statics Api.workResponse and Api.CodeSplitHelper, so both are set first.
     * For the 对开 curtain, height 5.0 is twice 2.5 and area 7.5 is 3.0 × 2.5; the valance area is
     * 2.0 × 0.4.
     */
    @Test
    public void eachCountTypeCountsTheProductOfThePart() {
        Api.CodeSplitHelper = helper(111);
        Api.workResponse = gson.fromJson("{\"curtain\":{\"piece\":\"对开\",\"width\":3.0,\"height\":2.5,\"finish\":2.8},"
                + "\"valance\":{\"width\":2.0,\"height\":0.4},\"blind\":{\"width\":1.2,\"height\":1.5}}", workResponse.class);
        assertEquals(2, Utils.GetCount("片数", "定制窗帘"), 0);
        assertEquals(1, Utils.GetCount("片数", "罗马帘"), 0);
        assertEquals(1, Utils.GetCount("单数", "定制窗帘"), 0);
        assertEquals(3.0, Utils.GetCount("宽度", "定制窗帘"), 0);
        assertEquals(2.0, Utils.GetCount("宽度", "定制窗幔"), 0);
        assertEquals(5.0, Utils.GetCount("高度", "定制窗帘"), 0);
        assertEquals(1.5, Utils.GetCount("高度", "功能帘"), 0);
        assertEquals(7.5, Utils.GetCount("面积", "定制窗帘"), 0);
        assertEquals(0.8, Utils.GetCount("面积", "定制窗幔"), 1e-9);
        assertEquals(0, Utils.GetCount("长度", "定制窗帘"), 0);
        // With zero height the area is not zero, so it then rests on other fields of the curtain.
        Api.workResponse.getCurtain().setHeight(0);
        assertEquals(8.1, Utils.GetCount("面积", "定制窗帘"), 1e-9);
        Api.workResponse.getCurtain().setPiece("3片");
        assertEquals(3, Utils.GetCount("片数", "定制窗帘"), 0);
    }

    /**
     * Single-sided forms and 单片 count 1 and 对开 counts 2. A plus-joined split counts its parts, and
     * a number before 片 is taken as it stands.
     */
    @Test
    public void eachPieceFormGivesItsNumberOfPieces() {
        assertEquals(1, StaticClassHelper.GetPieces("左单开"));
        assertEquals(1, StaticClassHelper.GetPieces("右单开"));
        assertEquals(2, StaticClassHelper.GetPieces("对开"));
        assertEquals(1, StaticClassHelper.GetPieces("单片"));
        assertEquals(3, StaticClassHelper.GetPieces("1+1.5+1"));
        assertEquals(4, StaticClassHelper.GetPieces("4片"));
    }
}
