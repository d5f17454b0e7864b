/*
 * Split helper with its own process pricing. It applies height-dependent multipliers to a fixed
 * set of process ids and sets a special unit price for process 10478 depending on the other
 * processes present. The fixed width and rope-curtain remark are produced only for a single piece
 * count; '+' pieces yield empty text. The curtain width is the order height and the remark is
 * empty.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;

import java.math.BigDecimal;
import java.util.List;

public class CodeSplitHelper109 extends ICodeSplitHelper {

        @Override
        public double CalculateProcessCost(com.selrelix.appsewing.Entity.Process process, BigDecimal order_height, BigDecimal price) {//工艺特殊处理
            // Each entry holds an id, a label, a minimum order height and a price multiplier. The
            // table is rebuilt on every call.
            ProcessesPriceRateClass[] processes = new ProcessesPriceRateClass[]{
                    new ProcessesPriceRateClass(10451, "熨烫", 4, 1.5),
                    new ProcessesPriceRateClass(10473, "双层熨烫", 4, 2),
                    new ProcessesPriceRateClass(10453, "布定型", 4, 2.18),
                    new ProcessesPriceRateClass(10471, "双层定型", 4, 2),
                    new ProcessesPriceRateClass(10472, "纱定型", 4, 2),
                    new ProcessesPriceRateClass(10552, "对花定型", 4, 2),
                    new ProcessesPriceRateClass(10447, "布裁剪", 3.5, 2),
                    new ProcessesPriceRateClass(10467, "纱裁剪", 3.5, 2),
                    new ProcessesPriceRateClass(10476, "双层裁剪", 3.5, 2),
                    new ProcessesPriceRateClass(10551, "对花裁剪", 3.5, 2),
                    new ProcessesPriceRateClass(10452, "定高裁剪", 4, 2),
                    new ProcessesPriceRateClass(10449, "布缝制", 4, 2),
                    new ProcessesPriceRateClass(10522, "纱缝纫", 4, 2),
                    new ProcessesPriceRateClass(10448, "拼缝", 4, 1.5),
                    new ProcessesPriceRateClass(10461, "平板帘头", 3.5, 1.5),
                    new ProcessesPriceRateClass(10479, "水波帘头", 3.5, 1.143)

            };
            if (process == null || order_height == null)
                return price.doubleValue();
            for (int i = 0; i < processes.length; i++) {
                ProcessesPriceRateClass p = processes[i];
                // The first entry whose id matches and whose height threshold is met wins. Process
                // 10451 at height 4.2 with price 10 returns 15, while at height 3.9 it returns 10.
                if (p.id == process.getId() && order_height.doubleValue()>=p.height)
                    return price.doubleValue()*p.rate;
            }
            return price.doubleValue();
        }

        @Override
        public double ResetProcessPrice(int process_id, double price, List<Integer> processes) {
            /**
             * 工序10478的单价按是否包含10467或10476另定
             */
            if (process_id == 10478)
            {
                // 10467 is checked first, so a list holding both 10467 and 10476 gives 0.3. With
                // neither present, the incoming price stays.
                if (processes.contains(10467))
                    price = 0.3;
                else if (processes.contains(10476))
                    price = 0.2;
            }
            return price;
        }

        @Override
        public String GetFixWidth(double order_height, String piece, double total) {
            if(!piece.contains("+"))
                return StaticClassHelper.GetPieces(piece)+"片*"+NumberFormatter.ChineseRound((order_height/2>total?order_height/2:total)/StaticClassHelper.GetPieces(piece)+0.1,2)+"米";
            return "";
        }

        @Override
        public double ShowCurtainWidth(double order_height, String piece, double total) {
            return order_height;
        }

        @Override
        public String GetRopeCurtainRemark(double order_height, String piece, double total) {
            if(!piece.contains("+"))
                return "对应窗帘规格: "+(NumberFormatter.ChineseRound( order_height/ StaticClassHelper.GetPieces(piece),2));
            return "";
        }

        @Override
        public String GetRemark(double total, double order_height, String piece, double width, String technology, boolean beiyong, BaseWork work, BaseFabric fabric) {
            return "";
        }
}
