/*
 * Drives the material screens reached from MaterialManage under Robolectric. Each test logs in on
 * the PDA, opens the menu, scans or types into a screen, and then checks the toast or notice shown
 * and the records the test server keeps: stock, rolls, odds and issues. The private helpers chain
 * the navigation: materials() reaches the menu, stepWork() scans an order into it, and
 * blankingList() waits until the resulting list has its adapter. Server records are read only
 * after the toast, notice or next screen shows that the request has finished.
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrelix.appsewing.Entity.ApiMaterialDetail;
import com.selrelix.appsewing.PDA.BlankingListActivity;
import com.selrelix.appsewing.PDA.FabricListActivity;
import com.selrelix.appsewing.PDA.FabricOut;
import com.selrelix.appsewing.PDA.HeatSetting;
import com.selrelix.appsewing.PDA.IndependentBlanking;
import com.selrelix.appsewing.PDA.Inferior;
import com.selrelix.appsewing.PDA.MaterialManage;
import com.selrelix.appsewing.PDA.Subsection;
import com.selrelix.appsewing.PDA.WholeRoll;
import com.selrelix.appsewing.PDA.ZeroCloth;
import com.selrelix.appsewing.PDA.production_count;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Material issue, remnants, defects, used-up rolls and splits, from MaterialManage after a PDA login. */
@Config(qualifiers = "port")
public class PdaMaterialTest extends AppTest {

    /**
     * Logs in with the same code PdaWorkTest keeps as ZHANG and presses the blanking button, so
     * every test starts at the MaterialManage that follow returns.
     */
    private MaterialManage materials() throws Exception {
        pdaLogin("06101k7m2p9x4").findViewById(R.id.blanking).performClick();
        return follow(MaterialManage.class);
    }

    /**
     * Scans "01" followed by the id, so 2001 is sent as "012001". The menu stays open, so a test
     * can call this again on the same menu to reach a fresh list.
     */
    private static BlankingListActivity stepWork(MaterialManage menu, int id) {
        scan(menu.findViewById(R.id.order), "01" + id);
        return blankingList();
    }

    /** The material list the app opens next, once its materials are shown. */
    private static BlankingListActivity blankingList() {
        BlankingListActivity list = follow(BlankingListActivity.class);
        // The adapter is set only once the materials have loaded, so waiting on it keeps row
        // lookups from running against an empty list.
        waitUntil(() -> ((ListView) list.findViewById(R.id.listView)).getAdapter() != null);
        return list;
    }

    private static void tap(BlankingListActivity list, int position) {
        pause();
        row(list.findViewById(R.id.listView), position).performClick();
    }

    /**
     * Sets the text directly without a click or scan, so nothing is submitted until the test
     * presses a button.
     */
    private static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Issues are appended as they are sent, so the last element belongs to the most recent
     * confirm. Callers must have made at least one issue first, because an empty array makes
     * size() - 1 negative and get() throw.
     */
    private static JsonObject lastIssue() {
        JsonArray issues = server().getAsJsonArray("issues");
        return issues.get(issues.size() - 1).getAsJsonObject();
    }

    @Test
    public void aPlainMaterialIsIssuedByQuantityUntilItsStockRunsOut() throws Exception {
        // Row 1 of order 2001's list is a plain material issued by quantity. Its first issue uses
        // up stock 4001, which is why the second tap is refused.
        BlankingListActivity list = stepWork(materials(), 2001);
        assertEquals("下料清单", text(list, R.id.list_title));
        tap(list, 1);
        toasted("出库成功！");
        assertEquals(0, server().getAsJsonObject("stock").get("4001").getAsDouble(), 0);
        // The issue leads to a new list activity, so the second tap follows that one rather than
        // reusing list.
        tap(blankingList(), 1);
        toasted("库存为0，请检查是否为重复扫码");
    }

    @Test
    public void aStepWorkHeldAsAWholeRollIssuesTheRoll() throws Exception {
        BlankingListActivity list = stepWork(materials(), 2002);
        // The title changes only once the step work's whole roll is known, so the test waits for
        // the roll number and shelf to appear.
        waitUntil(() -> text(list, R.id.list_title).equals("整卷编号:304 货架位:B-02"));
        tap(list, 0);
        toasted("出库成功！");
        // Issuing the roll sets out on roll 304 instead of lowering a stock count.
        assertTrue(item("rolls", 304).get("out").getAsBoolean());
    }

    @Test
    public void aFineFabricIsCutFromAStockRollAndAskedFirstPastItsLength() throws Exception {
        MaterialManage menu = materials();
        tap(stepWork(menu, 2001), 0);
        FabricListActivity stock = follow(FabricListActivity.class);
        ListView rolls = stock.findViewById(R.id.Fabric);
        waitUntil(() -> rolls.getAdapter() != null);
        // Three stock rolls of the fabric are offered for the fine material in row 0.
        assertEquals(3, rolls.getAdapter().getCount());
        // the plan's rolls count as chosen, and their boxes show it
        assertTrue(checkBoxOf(row(stock.findViewById(R.id.rolls), 0)).isChecked());
        row(rolls, 0).performClick();
        FabricOut out = follow(FabricOut.class);
        // the two chosen rolls of the cutting plan
        assertEquals("6.5", text(out, R.id.order));
        click(out.findViewById(R.id.confirm));
        toasted("操作成功!");
        // After the 6.5 from the plan is confirmed, roll 301 reads 29.0 on the server.
        assertEquals(29.0, item("rolls", 301).get("length").getAsDouble(), 0);
        // The issue records the two plan rolls' ids as its details, in order.
        assertEquals("[5001,5002]", lastIssue().get("details").toString());

        // A second pass from the same menu picks the second stock roll, 302, and asks for 25, more
        // than that roll holds, so a confirmation dialog comes before anything is sent.
        tap(stepWork(menu, 2001), 0);
        FabricListActivity next = follow(FabricListActivity.class);
        waitUntil(() -> ((ListView) next.findViewById(R.id.Fabric)).getAdapter() != null);
        row(next.findViewById(R.id.Fabric), 1).performClick();
        FabricOut past = follow(FabricOut.class);
        type(past, R.id.order, "25");
        past.findViewById(R.id.confirm).performClick();
        Dialog confirmation = dialog();
        press("确定");
        // the confirmation closes, so it is sent once
        assertFalse(confirmation.isShowing());
        toasted("操作成功!");
        assertTrue(item("rolls", 302).has("out"));
        // Taking more than the roll holds marks it out and sets its length to 0, not a negative
        // value.
        assertEquals(0, item("rolls", 302).get("length").getAsDouble(), 0);

        // a row shown again for the other roll is ticked as that roll is; the first stays as it was left
        ListView plan = next.findViewById(R.id.rolls);
        View shown = row(plan, 0);
        checkBoxOf(shown).performClick();
        // Passing shown as the convert view is how a ListView recycles rows. The assertions check
        // that the adapter rebinds the box from item 1's state and that the click on the recycled
        // view changed only item 0.
        plan.getAdapter().getView(1, shown, plan);
        assertTrue(checkBoxOf(shown).isChecked());
        assertFalse(((ApiMaterialDetail) plan.getAdapter().getItem(0)).getSelected());
    }

    /** The auxiliary fine material of the list, its first stock roll chosen. */
    private static FabricOut auxiliaryRoll(BlankingListActivity list) {
        // Row 2 of the material list is the auxiliary material. The first stock roll is picked
        // once its list has loaded; in the test below that roll is 303.
        tap(list, 2);
        FabricListActivity stock = follow(FabricListActivity.class);
        waitUntil(() -> ((ListView) stock.findViewById(R.id.Fabric)).getAdapter() != null);
        row(stock.findViewById(R.id.Fabric), 0).performClick();
        return follow(FabricOut.class);
    }

    @Test
    public void anAuxiliaryFineMaterialIsCutAndTheRollMarkedUsedUp() throws Exception {
        FabricOut out = auxiliaryRoll(stepWork(materials(), 2001));
        // The amount is prefilled with 2.0, and an emptied field is refused with a toast before
        // any request.
        assertEquals("2.0", text(out, R.id.order));
        type(out, R.id.order, "");
        click(out.findViewById(R.id.confirm));
        toasted("请输入正确的数字！");
        type(out, R.id.order, "2.0");
        // a cancelled 用完 is not sent with the next 确认, nor one closed by a touch outside
        out.findViewById(R.id.confirm2).performClick();
        press("取消");
        out.findViewById(R.id.confirm2).performClick();
        dialog().cancel();
        // Lets the dialog cancelled by cancel() finish closing before the next amount is typed.
        idleFor(100);
        type(out, R.id.order, "1.5");
        click(out.findViewById(R.id.confirm));
        toasted("操作成功!");
        // Only the typed 1.5 is cut, leaving 38.5, which shows that neither dismissed 用完 travelled
        // with this confirm.
        assertEquals(38.5, item("rolls", 303).get("length").getAsDouble(), 0);
        assertFalse(item("rolls", 303).has("out"));

        // On a fresh list, 用完 is pressed and confirmed. This marks 303 out and also cuts the
        // prefilled 2.0: 38.5 − 2.0 = 36.5.
        FabricOut again = auxiliaryRoll(blankingList());
        again.findViewById(R.id.confirm2).performClick();
        press("确定");
        toasted("操作成功!");
        assertTrue(item("rolls", 303).has("out"));
        assertEquals(36.5, item("rolls", 303).get("length").getAsDouble(), 0);
    }

    @Test
    public void aRemnantIsCutByItsDirectionAndWhatIsLeftKept() throws Exception {
        // a second remnant of the fabric, cut along its length, listed after the first
        JsonObject lengthwise = item("odds", 401).deepCopy();
        // The copy keeps every field of remnant 401 but takes id 403 and the 米数 direction. It is
        // added before the list loads, so it is listed as the second remnant.
        lengthwise.addProperty("id", 403);
        lengthwise.addProperty("direction", "米数");
        server().getAsJsonArray("odds").add(lengthwise);
        tap(stepWork(materials(), 2001), 3);
        FabricListActivity stock = follow(FabricListActivity.class);
        ListView remnants = stock.findViewById(R.id.ZeroFabric);
        // Waits until both remnant rows are laid out, because the click below goes to a child view
        // rather than to an adapter row.
        waitUntil(() -> remnants.getChildCount() == 2);
        assertTrue(checkBoxOf(row(stock.findViewById(R.id.odds), 0)).isChecked());
        remnants.getChildAt(0).performClick();
        FabricOut out = follow(FabricOut.class);
        // 幅宽: the 1.5 m piece comes off the remnant's 2.8 m
        assertEquals("1.2", text(out, R.id.zerofabric));
        assertEquals("1.3", text(out, R.id.zerofabric2));
        // Tapping the direction switches it to 米数 and recomputes the two figures, which become 0.4
        // and 2.8.
        out.findViewById(R.id.directionOut).performClick();
        assertEquals("米数", text(out, R.id.directionOut));
        assertEquals("0.4", text(out, R.id.zerofabric));
        assertEquals("2.8", text(out, R.id.zerofabric2));
        out.findViewById(R.id.confirm).performClick();
        // Confirming opens a new material list, and following it ensures that the request has
        // finished before the remnant is read.
        blankingList();
        // The figures shown for 米数 are stored as widthValid and heightValid. The remnant keeps
        // what is left, so it is not marked out.
        assertEquals(0.4, item("odds", 401).get("widthValid").getAsDouble(), 0);
        assertEquals(2.8, item("odds", 401).get("heightValid").getAsDouble(), 0);
        assertFalse(item("odds", 401).has("out"));
    }

    @Test
    public void zeroClothBindsNewRemnantsFromTheMenuAndFromTheFabricList() throws Exception {
        MaterialManage menu = materials();
        // On this menu the logout id belongs to the button that opens ZeroCloth.
        menu.findViewById(R.id.logout).performClick();
        ZeroCloth bind = follow(ZeroCloth.class);
        click(bind.findViewById(R.id.confirm));
        toasted("提交选项不能有空！");
        // A source code beginning with 13 and the bare "1" are both refused as source rolls, while
        // 11301 is accepted as roll 301.
        type(bind, R.id.order, "13301");
        type(bind, R.id.barcode, "12405");
        type(bind, R.id.width, "1.0");
        click(bind.findViewById(R.id.confirm));
        toasted("来源布匹条码有误！");
        type(bind, R.id.order, "1");
        click(bind.findViewById(R.id.confirm));
        toasted("来源布匹条码有误！");
        type(bind, R.id.order, "11301");
        // A comma as the decimal sign passes the barcode check but fails the form check, which has
        // its own message.
        type(bind, R.id.width, "1,0");
        click(bind.findViewById(R.id.confirm));
        toasted("提交选项有误！");
        type(bind, R.id.width, "1.0");
        click(bind.findViewById(R.id.confirm));
        shown("绑定成功!");
        // The bind brings the remnants to three: new remnant 405, from roll 301, with heightValid
        // 2.8.
        assertEquals(3, server().getAsJsonArray("odds").size());
        assertEquals(301, item("odds", 405).get("roll").getAsInt());
        assertEquals(2.8, item("odds", 405).get("heightValid").getAsDouble(), 0);

        tap(stepWork(menu, 2001), 0);
        FabricListActivity stock = follow(FabricListActivity.class);
        waitUntil(() -> ((ListView) stock.findViewById(R.id.Fabric)).getAdapter() != null);
        // button2 on the fabric list opens the same binding screen for that list's fabric.
        stock.findViewById(R.id.button2).performClick();
        ZeroCloth fromList = follow(ZeroCloth.class);
        // a roll of another fabric is refused, and nothing is bound
        type(fromList, R.id.order, "11303");
        type(fromList, R.id.barcode, "12406");
        type(fromList, R.id.width, "0.6");
        click(fromList.findViewById(R.id.confirm));
        toasted("布匹型号不匹配！");
        // Lets any pending request finish, so the unchanged count shows that nothing was bound.
        pause();
        assertEquals(3, server().getAsJsonArray("odds").size());
        type(fromList, R.id.order, "11302");
        click(fromList.findViewById(R.id.confirm));
        shown("绑定成功!");
        assertEquals(4, server().getAsJsonArray("odds").size());
        fromList.findViewById(R.id.im_title_fanhui).performClick();
        // Going back starts a fresh FabricListActivity whose intent still carries the fabric's
        // name and its sku, 3001.
        FabricListActivity back = follow(FabricListActivity.class);
        waitUntil(() -> ((ListView) back.findViewById(R.id.Fabric)).getAdapter() != null);
        assertEquals("棉麻面料", text(back, R.id.tv_sn_name));
        assertEquals(3001, back.getIntent().getIntExtra("sku", 0));
    }

    @Test
    public void defectsAndSplitsCutLengthsOffARoll() throws Exception {
        MaterialManage menu = materials();
        menu.findViewById(R.id.cipin).performClick();
        Inferior defect = follow(Inferior.class);
        click(defect.findViewById(R.id.confirm));
        toasted("不能提交空的选项！");
        type(defect, R.id.order, "11302");
        // A comma length is refused together with the barcode, and 12302, though well formed, is
        // refused as a source roll.
        type(defect, R.id.length, "2,5");
        click(defect.findViewById(R.id.confirm));
        toasted("来源布匹条码或长度不正确！");
        type(defect, R.id.order, "12302");
        type(defect, R.id.length, "2.5");
        click(defect.findViewById(R.id.confirm));
        toasted("来源布匹条码不正确！");
        type(defect, R.id.order, "11302");
        type(defect, R.id.length, "2.5");
        click(defect.findViewById(R.id.confirm));
        shown("次品出库成功! ");
        // The defect takes its 2.5 off roll 302, leaving 17.5.
        assertEquals(17.5, item("rolls", 302).get("length").getAsDouble(), 0);
        // the screen closes itself a while after its notice
        waitUntil(defect::isFinishing);

        menu.findViewById(R.id.subsection).performClick();
        Subsection split = follow(Subsection.class);
        click(split.findViewById(R.id.confirm));
        toasted("提交选项不能有空！");
        type(split, R.id.order, "11303");
        type(split, R.id.barcode, "12310");
        type(split, R.id.length, "5");
        click(split.findViewById(R.id.confirm));
        toasted("分卷条码有误！");
        // The new roll's barcode must have the roll form 11310 rather than 12310, and the length
        // must be a bare number.
        type(split, R.id.barcode, "11310");
        type(split, R.id.length, "5米");
        click(split.findViewById(R.id.confirm));
        toasted("提交选项有误！");
        type(split, R.id.length, "5");
        click(split.findViewById(R.id.confirm));
        shown("分卷成功!");
        assertEquals(5, server().getAsJsonArray("rolls").size());
        // Roll 303 starts at 40.0, as the 38.5 left after a 1.5 cut in another test shows, so 40.0
        // − 5 = 35.0. The 5 becomes the new roll 310, making five rolls in all.
        assertEquals(35.0, item("rolls", 303).get("length").getAsDouble(), 0);
        assertEquals(5.0, item("rolls", 310).get("length").getAsDouble(), 0);
    }

    @Test
    public void wholeRollMarksARemnantUsedUpAfterItsConfirmation() throws Exception {
        MaterialManage menu = materials();
        menu.findViewById(R.id.roll).performClick();
        WholeRoll used = follow(WholeRoll.class);
        // 13402 and 1240Z are refused, while the remnant code 12402 asks for confirmation before
        // remnant 402 is marked out.
        scan(used.findViewById(R.id.order), "13402");
        toasted("无效条码！");
        scan(used.findViewById(R.id.order), "1240Z");
        toasted("无效条码！");
        scan(used.findViewById(R.id.order), "12402");
        press("确定");
        shown("操作成功!");
        assertTrue(item("odds", 402).has("out"));
    }

    @Test
    public void independentBlankingIssuesARollLengthOrARemnant() throws Exception {
        // Only the login matters here. IndependentBlanking is then built directly, not opened from
        // the menu.
        materials();
        IndependentBlanking out = Robolectric.buildActivity(IndependentBlanking.class).setup().get();
        // A roll code with no length is refused, and "12" fails the barcode check.
        type(out, R.id.order, "11304");
        click(out.findViewById(R.id.confirm));
        toasted("来源布匹条码或长度不正确！");
        type(out, R.id.order, "12");
        click(out.findViewById(R.id.confirm));
        toasted("来源布匹条码不正确！");
        type(out, R.id.order, "11304");
        type(out, R.id.length, "3");
        click(out.findViewById(R.id.confirm));
        shown("操作成功!");
        assertEquals(27.0, item("rolls", 304).get("length").getAsDouble(), 0);
        // With the length field still holding 3, the remnant code 12401 issues the whole remnant
        // and marks 401 out.
        type(out, R.id.order, "12401");
        click(out.findViewById(R.id.confirm));
        shown("操作成功!");
        assertTrue(item("odds", 401).has("out"));
    }

    @Test
    public void theProductionCountButtonOpensItsScreenAndHeatSettingOpens() throws Exception {
        materials().findViewById(R.id.production_count).performClick();
        follow(production_count.class);
        // HeatSetting is started directly with an explicit intent, and its back image finishes it.
        HeatSetting heat = Robolectric.buildActivity(HeatSetting.class, new Intent(app(), HeatSetting.class)).setup().get();
        heat.findViewById(R.id.im_title_fanhui).performClick();
        assertTrue(heat.isFinishing());
    }
}
