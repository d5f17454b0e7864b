/*
 * Lets the user pick steps from a list built from the userSteps string array in the launching
 * intent, with each step starting unchecked. Three buttons check every step, invert every step and
 * clear every step, and tapping a row toggles just that step. Every action keeps num as the count
 * of checked steps and pric as the sum of their values parsed as integers, and the list is redrawn
 * through the adapter.
 */
package com.selrelix.appsewing.IPC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selrelix.appsewing.Entity.StepsBean;
import com.selrelix.appsewing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出对话框，选择步骤
 */
public class StepConfirm extends Activity{

    private TextView price;
    /**
     * Running totals: the number of checked steps and the sum of their integer step values.
     */
    private int  num=0,pric=0;
    private Button button1,button2,button3,button4;
    private ListView listView;
    private List<StepsBean> list;
    private List<StepsBean> li;
    private BaseAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Requested before setContentView, which window features require.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.dialog_step_confirm);
        button1= findViewById(R.id.button1);
        button2= findViewById(R.id.button2);
        button3= findViewById(R.id.button3);
        button4= findViewById(R.id.button4);
        listView= findViewById(R.id.listveiw);
        list=new ArrayList<StepsBean>();
        Intent intent = getIntent();
        // The intent must carry this array, and each entry must be an integer string, since
        // checking a step parses it.
        String[] split = intent.getStringArrayExtra("userSteps");
        for (String s1 : split) {
            list.add(new StepsBean(s1,false));
        }
        adapter = new StepsAdapter(list,this);
        listView.setAdapter( adapter);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The totals are rebuilt from zero: steps "3", "5" and "2" give num 3 and pric 10.
                num=0;
                pric=0;
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(true);

                    if (list.get(i).isChecked()){
                        num +=1;
                        pric+=Integer.parseInt(list.get(i).getStep());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverting when only "5" of "3", "5" and "2" is checked leaves "3" and "2"
                // checked, so num is 2 and pric is 5.
                num=0;
                pric=0;
                for (int i = 0; i < list.size(); i++) {

                    if (list.get(i).isChecked()){
                        list.get(i).setChecked(false);
                    }else {
                        list.get(i).setChecked(true);
                    }
                    adapter.notifyDataSetChanged();

                    if (list.get(i).isChecked()){
                        num +=1;
                        pric+=Integer.parseInt(list.get(i).getStep());
                    }
                }
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, nothing is checked, so both totals end at 0.
                num=0;
                pric=0;
                for (int i = 0; i < list.size(); i++) {

                    list.get(i).setChecked(false);

                    adapter.notifyDataSetChanged();

                    if (list.get(i).isChecked()){
                        num +=1;
                        pric+=Integer.parseInt(list.get(i).getStep());
                    }
                }
            }
        });

        // Adjusts the totals by one step instead of recounting, so it relies on num and pric
        // matching the list before the click. The row view's tag must be a ViewHolderSteps.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取复选框对象
                ViewHolderSteps holder =(ViewHolderSteps)view.getTag();
                //改变CheckBox状态
                holder.checkBox.toggle();

                //将CheckBox的选中状况记录下来
                list.get(position).setChecked(holder.checkBox.isChecked());
                //调整选定条目
                if (holder.checkBox.isChecked()){

                    num +=1;
                    pric+=Integer.parseInt(list.get(position).getStep());

                }else {

                    // With "3", "5" and "2" all checked (num 3, pric 10), tapping "5" unchecks it
                    // and gives num 2 and pric 5.
                    num -=1;
                    pric-=Integer.parseInt(list.get(position).getStep());

                }
            }
        });
    }



}
