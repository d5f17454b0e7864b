/*
 * Lists the process trace records of the current work response in a full-screen list with a back
 * button. onCreate hides the title and system bars and binds the list and back views. fillData
 * then attaches an adapter whose rows come from Api.workResponse.getProcesses(), which is read
 * once when the adapter is built. Each row shows its 1-based row number, a process name looked up
 * in the shared Api.process list, the first user and a formatted time.
 */
package com.selrelix.appsewing.IPC;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelix.appsewing.Entity.Processes;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.text.ParseException;
import java.util.List;
import java.util.Objects;

public class ProcessTraceShow extends AppCompatActivity {
    TextView back;
    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs first.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_trace_show);
        Objects.requireNonNull(getSupportActionBar()).hide();
        listView = findViewById(R.id.redoMaterialList);
        back = findViewById(R.id.redoProcessBack);
        fillData();
        back.setOnClickListener(new ProcessTraceShow.backOnClick());
        secondHide();
    }
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    public void secondHide() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        Utils.collapse(ProcessTraceShow.this,true);
    }
    private class backOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    //填充工序记录
    public void fillData() {
        // The adapter takes the activity as its context for inflating rows; setting it makes the
        // list call getCount and getView.
        ProcessTraceAdapter processTraceAdapter = new ProcessTraceAdapter(this);
        listView.setAdapter(processTraceAdapter);
    }
    private static class ProcessTraceAdapter extends BaseAdapter {
        Context context;
        List<Processes> processes;
        public ProcessTraceAdapter(Context context) {
            this.context = context;
            // The list is captured here, so a later replacement of Api.workResponse does not reach
            // this adapter.
            processes = Api.workResponse.getProcesses();
        }
        @Override
        public int getCount() { return processes.size();
                              }
        @Override
        public Object getItem(int position) {
            return processes.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Row ids are the record ids, not positions.
            return processes.get(position).getId();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProcessTraceShow.ViewHolder holder;
            // Rows are recycled: a new row is inflated and its text views cached in a ViewHolder
            // tag only when convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.process_trace_layout, null);
                holder = new ProcessTraceShow.ViewHolder();
                holder.cekID = convertView.findViewById(R.id.redoProcessName);
                holder.cekProcess = convertView.findViewById(R.id.redoProcessConment);
                holder.cekOperator = convertView.findViewById(R.id.cekOperator);
                holder.cekTime = convertView.findViewById(R.id.cekTime);
                convertView.setTag(holder);
            }
            else {
                holder = (ProcessTraceShow.ViewHolder) convertView.getTag();
            }
            holder.cekID.setText(String.valueOf(position + 1));
            // Finds the first entry of Api.process whose id equals this record's process value and
            // shows its name; no match gives an empty string.
            holder.cekProcess.setText(Api.process.stream().filter(item -> item.getId() == processes.get(position).getProcess()).map(com.selrelix.appsewing.Entity.Process::getName).findFirst().orElse(""));
            // Without users the operator text is cleared, which also wipes any value left from a
            // recycled row.
            if (processes.get(position).getUsers() != null){
                holder.cekOperator.setText(processes.get(position).getFirstUser());
            }
            else {
                holder.cekOperator.setText("");
            }
            // A time equal to this fixed literal shows as blank; any other is formatted by
            // Utils.dealDateFormat, and a ParseException also leaves it blank.
            if (!processes.get(position).getTime().equals("0001-01-01T00:00:00")) {
            try {
                holder.cekTime.setText(Utils.dealDateFormat(processes.get(position).getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.cekTime.setText("");
            }
            }else{
                holder.cekTime.setText("");
            }
            return convertView;
        }
    }
    private static class ViewHolder {
        public TextView cekID;
        public TextView cekProcess;
        public TextView cekOperator;
        public TextView cekTime;
    }
}
