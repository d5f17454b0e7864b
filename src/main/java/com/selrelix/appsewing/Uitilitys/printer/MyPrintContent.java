/*
 * Builds two kinds of label, a room label and an excess-stock label, as printer commands and sends
 * them to the printer straight away. init must run first: it reads the paper preference and sets
 * the static isSmallLabel, LabelWidth and LabelHeight, which every other method reads. Each print
 * method packs three title/value rows, renders them with GetCommonBitmap into a bordered table
 * bitmap, and places that bitmap and a CODE128 barcode into a LabelCommand. The command bytes then
 * go to PrinterManager. Errors while building or sending are printed and not rethrown.
 */
package com.selrelix.appsewing.Uitilitys.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.gprinter.command.LabelCommand;
import com.selrelix.appsewing.Entity.TitleValue;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPrintContent {
    /**
     * Until init runs these keep Java defaults, false and 0, so a label would be sized 0 by 0 with
     * large-label offsets.
     */
    private static boolean isSmallLabel;
    private static int LabelWidth;
    private static int LabelHeight;
    /**
     * The preference defaults to false, so 60 by 40 with isSmallLabel true is chosen unless the
     * 7x5 paper option is set, which gives 70 by 50.
     */
    public static void init(Context context) {
        if (DefaultSharedPreferencesUtil.getInstantiation(context).getBoolean(DefaultSharedPreferencesUtil.SP_PRINT_PAPER_7x5, false)) {
            isSmallLabel = false;
            LabelWidth = 70;
            LabelHeight = 50;
        }else {
            isSmallLabel = true;
            LabelWidth = 60;
            LabelHeight = 40;
        }
    }

    /**
     * 打印房间标签
     * orderCode 客户号
     * room  房间
     * measure 窗塑尺寸或MO
     * colorIndex 颜色编号
     * measureTitle 尺寸标题
     */
    public static void printRoom(String orderCode, String room, String measure, int colorIndex, String measureTitle) {
        TitleValue orderCodeTitleValue=new TitleValue();
        orderCodeTitleValue.setTitle("客户号");
        orderCodeTitleValue.setValue(orderCode);

        TitleValue roomTitleValue=new TitleValue();
        // Only the title changes when Api.supplier equals 122; the value is room either way.
        roomTitleValue.setTitle(Api.supplier == 122 ? "房间(窗宽*窗高)" : "房间");
        roomTitleValue.setValue(room);

        TitleValue measureTitleValue=new TitleValue();
        measureTitleValue.setTitle(measureTitle);
        measureTitleValue.setValue(measure);
        // Any exception while rendering or sending is printed and swallowed, so the caller gets no
        // sign that nothing was printed.
        try {
            List<TitleValue> data = new ArrayList<>();
            data.add(orderCodeTitleValue);
            data.add(roomTitleValue);
            data.add(measureTitleValue);

            LabelCommand tsc = new LabelCommand();
            tsc.addSize(LabelWidth,LabelHeight); // 设置标签尺寸，按照实际尺寸设置
            tsc.addGap(2); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
            tsc.addDensity(isSmallLabel ? LabelCommand.DENSITY.DNESITY5 : LabelCommand.DENSITY.DNESITY3); // 设置打印浓度
            tsc.addReference(0, 0);
            tsc.addCls();
            // Width 416 or 485 matches the bitmap width GetCommonBitmap creates for the same
            // isSmallLabel; the empty remark selects its layout without a remark column.
            tsc.addBitmap(isSmallLabel ? 26 : 30, 25, isSmallLabel ? 416 : 485, GetCommonBitmap(data,""));

            // Barcode data is "01" followed by colorIndex, e.g. colorIndex 7 gives "017";
            // printExcessStock uses "02", so the two label kinds yield different data.
            tsc.add1DBarcode(isSmallLabel ? 433 : 505, 50, LabelCommand.BARCODETYPE.CODE128, 85,
                    LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_90, "01"+colorIndex);
            tsc.addPrint(1);
            PrinterManager.getPrinterManager().sendDataImmediately(tsc.getCommand()); // 发送数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印余料标签
     * orderCodeOrOrderNoTitle 第一行标题
     * orderCodeOrOrderNo 第一行内容
     * productName 产品名称
     * orderDate 交单日期
     * colorIndex 颜色编号
     * excessStockRemark 备注
     */
    public static void printExcessStock(String orderCodeOrOrderNoTitle,String orderCodeOrOrderNo, String productName, String orderDate, int colorIndex,String excessStockRemark) {
        TitleValue orderCodeOrOrderNoTitleValue=new TitleValue();
        orderCodeOrOrderNoTitleValue.setTitle(orderCodeOrOrderNoTitle);
        orderCodeOrOrderNoTitleValue.setValue(orderCodeOrOrderNo);

        TitleValue productNameTitleValue=new TitleValue();
        productNameTitleValue.setTitle("产品名称");
        productNameTitleValue.setValue(productName);

        TitleValue orderDateTitleValue=new TitleValue();
        orderDateTitleValue.setTitle("交单日期");
        orderDateTitleValue.setValue(orderDate);
        try {
            List<TitleValue> data = new ArrayList<>();
            data.add(orderCodeOrOrderNoTitleValue);
            data.add(productNameTitleValue);
            data.add(orderDateTitleValue);

            LabelCommand tsc = new LabelCommand();
            tsc.addSize(LabelWidth,LabelHeight); // 设置标签尺寸，按照实际尺寸设置
            tsc.addGap(2); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
            // Small labels use DNESITY4 here rather than the DNESITY5 used by printRoom.
            tsc.addDensity(isSmallLabel ? LabelCommand.DENSITY.DNESITY4 : LabelCommand.DENSITY.DNESITY3);
            tsc.addReference(0, 0);
            tsc.addCls();
            // A null or empty excessStockRemark gives the plain table; any other text adds the
            // vertical remark column.
            tsc.addBitmap(isSmallLabel ? 26 : 30, 25, isSmallLabel ? 416 : 485, GetCommonBitmap(data,excessStockRemark));

            // Starts at x 392 or 470, further left than printRoom's 433 or 505, with data "02"
            // plus colorIndex.
            tsc.add1DBarcode(isSmallLabel ? 392 : 470, 50, LabelCommand.BARCODETYPE.CODE128, 85,
                    LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_90, "02"+colorIndex);
            tsc.addPrint(1);
            PrinterManager.getPrinterManager().sendDataImmediately(tsc.getCommand()); // 发送数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out six stacked bands of h/6, a title and a value for each item. data must hold at
     * least three entries because data.get(2) is read, and the first and third items are
     * recognised by reference identity, not equals.
     */
    public static Bitmap GetCommonBitmap(List<TitleValue> data, String remark){
        int w=isSmallLabel ? 416 : 485;
        int h=isSmallLabel ? 265 : 350;
        Bitmap bitmap=Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint =new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // Integer division gives 265/6 = 44 on small labels and 350/6 = 58 on large ones. Text
        // baselines sit above each band's bottom line, so Y starts one band down.
        float heightOfRow = h/6;
        float Y = heightOfRow;
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
        // The border uses the 4 px stroke set above, before the width drops to 1 for grid lines.
        Rect rect = new Rect(0, 0, w, h);
        canvas.drawRect(rect, paint);
        // TextUtils.isEmpty treats both null and "" as no remark.
        if (TextUtils.isEmpty(remark)) {
            int widthOfRemarkColumn=120;
            int centerRectX = rect.centerX();
            // Text is centre-aligned, so this is the x centre of the table area: 208 - 60 = 148 on
            // small labels, midway between 0 and propertyValueRight 296.
            int widthOfPropertyValueColumn=centerRectX- widthOfRemarkColumn / 2;
            int propertyValueRight= w- widthOfRemarkColumn;
            for (TitleValue item : data) {
                paint.setTextSize(isSmallLabel ? 24 : 26);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                // Only items after the first advance here, so the first title baseline stays one
                // band down.
                if (item != data.get(0)) Y = Y + h/6;
                canvas.drawText(item.Title, widthOfPropertyValueColumn, Y-(isSmallLabel?10:15), paint);
                paint.setStrokeWidth(1f);
                canvas.drawLine(0, Y, propertyValueRight, Y, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, isSmallLabel ? Typeface.BOLD : Typeface.NORMAL));
                paint.setTextSize(isSmallLabel ? 20 : 22);
                Y = Y + h/6;
                canvas.drawText(item.Value, widthOfPropertyValueColumn, Y - (isSmallLabel?15:20), paint);
                // Skips the line under the last value. On small labels, lines fall at 44, 88, 132,
                // 176 and 220, and Y ends at 264; on large labels Y ends at 348.
                if (item != data.get(2)) {
                    paint.setStrokeWidth(1f);
                    canvas.drawLine(0, Y, propertyValueRight, Y, paint);
                }
            }
            paint.setStrokeWidth(1f);
            // Closes the table's right side 2 px above the final Y; everything right of
            // propertyValueRight stays blank.
            canvas.drawLine(propertyValueRight, 0, propertyValueRight, Y-2, paint);
        } else {
            // The wider reserve moves the table: on small labels propertyValueRight is 256 and
            // text centres at 128.
            int widthOfRemarkColumn=160;
            int centerRectX = rect.centerX();
            int widthOfPropertyValueColumn=centerRectX- widthOfRemarkColumn / 2;
            int propertyValueRight= w- widthOfRemarkColumn;
            // 376 on small labels and 445 on large ones. The strip between propertyValueRight and
            // this line stays blank, and the remark gets the last 40 px.
            int remarkColumnLeft= w-40;

            for (TitleValue item : data) {
                paint.setTextSize(isSmallLabel ? 24 : 26);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                if (item != data.get(0)) Y = Y + h/6;
                canvas.drawText(item.Title, widthOfPropertyValueColumn, Y-(isSmallLabel?10:15), paint);
                paint.setStrokeWidth(1f);
                canvas.drawLine(0, Y, propertyValueRight, Y, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, isSmallLabel ? Typeface.BOLD : Typeface.NORMAL));
                paint.setTextSize(isSmallLabel ? 20 : 22);
                Y = Y + h/6;
                canvas.drawText(item.Value, widthOfPropertyValueColumn, Y - (isSmallLabel?15:20), paint);
                if (item != data.get(2)) {
                    paint.setStrokeWidth(1f);
                    canvas.drawLine(0, Y, propertyValueRight, Y, paint);
                }
            }
            paint.setStrokeWidth(1f);
            canvas.drawLine(propertyValueRight, 0, propertyValueRight, Y-2, paint);
            canvas.drawLine(remarkColumnLeft, 0, remarkColumnLeft, Y-2, paint);

            paint.setTextSize(26);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            float remarkY = 0;

            // 备注逐字竖排绘制
            if (remark.equals("寄回")) {
                // Only the exact remark "寄回" gets the asterisks, which makes it four characters
                // long.
                remark = String.format("*%s*", remark);
            }

            // Draws one character per 30 px step from (Y-2)/2. With small labels Y is 264, so
            // baselines run 131, 161, 191, 221 and 251; a sixth at 281 falls below the 265 px
            // bitmap and is not seen.
            for (int i = 0; i < remark.length(); i++) {
                // x is centred 16 px inside the 40 px remark column because the paint is
                // centre-aligned.
                canvas.drawText(remark.substring(i, i + 1), remarkColumnLeft+16, (Y-2)/2+remarkY, paint);
                remarkY += 30;
            }
        }
        canvas.save();
        return bitmap;
    }

}
