/*
 * Binds each RedoProcess to a row showing a process name looked up in Api.process, a decimal rate
 * field and a selection checkbox. getView either inflates a new row or reuses a recycled one, and
 * keeps the row's widgets in a ViewHolder. It tags the checkbox and the editor with the item the
 * row shows now, so listeners attached once at inflation write to whichever item the row currently
 * holds. Editing the rate stores a value of at most 1 in the item, and toggling the box stores its
 * selected flag.
 */
package com.selrelix.appsewing.IPC;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selrelix.appsewing.Entity.RedoProcess;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;

import java.util.List;

public class RedoProcessAdapter extends ArrayAdapter<RedoProcess> {

    /**
     * Layout inflated for each new row; it must contain the redoProcessName1, redoProcessEditer
     * and redoProcessCheckBox views.
     */
    private final int resourceId;
    /**
     * Re-entry guard for afterTextChanged; it belongs to the adapter, so all rows share one flag.
     */
    private boolean flag=false;

    public RedoProcessAdapter(Context context, int textViewResourceId, List<RedoProcess> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedoProcess process = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.redoProcessName = view.findViewById(R.id.redoProcessName1);
            viewHolder.redoProcessEdit=view.findViewById(R.id.redoProcessEditer);
            viewHolder.redoProcessCheck=view.findViewById(R.id.redoProcessCheckBox);
            // The listener reads the item from the box's tag when the event fires rather than
            // capturing process, because the row is later reused for other positions.
            viewHolder.redoProcessCheck.setOnCheckedChangeListener((v,isChecked)->((RedoProcess)viewHolder.redoProcessCheck.getTag()).setSelected(v.isChecked()));
            viewHolder.redoProcessEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            viewHolder.redoProcessEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Guards against re-entry when the text is corrected below
                    if(flag){
                        return;
                    }
                    flag=true;
                    RedoProcess process=(RedoProcess) viewHolder.redoProcessEdit.getTag();
                    // Empty input stores 0 and writes "0" back; that setText fires this watcher
                    // again, which returns at once because the flag is still set.
                    if (s.toString().equals("")){
                        process.setRate(0d);
                        viewHolder.redoProcessEdit.setText("0");
                        flag=false;
                        return;
                    }
                    // Input that does not parse, such as a lone ".", leaves rate at 0, so 0 is
                    // stored and the text is left as typed.
                    double rate = 0d;
                    try {
                        rate=Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {

                    }

                    // Values above 1 are clamped: typing 1.5 stores 1 and replaces the text with
                    // "1", while 0.3 is stored as typed.
                    if(rate>1){
                        process.setRate(1d);
                        viewHolder.redoProcessEdit.setText("1");
                        flag=false;
                        return;
                    }
                    process.setRate(rate);
                    flag=false;
                }
            });
            view.setTag(viewHolder);
            viewHolder.redoProcessCheck.setTag(process);
            viewHolder.redoProcessEdit.setTag(process);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
            // Tags are updated before the setText and setChecked calls below because those calls
            // fire the listeners, which read the tags to find the item.
            viewHolder.redoProcessCheck.setTag(process);
            viewHolder.redoProcessEdit.setTag(process);
        }
        // The name comes from the first Api.process entry whose id equals the item's process, or
        // null if none matches.
        viewHolder.redoProcessName.setText(Api.process.stream().filter(p->p.getId()==process.getProcess()).map(p->p.getName()).findFirst().orElse(null));
        // A zero rate is shown as "0" rather than "0.0"; this setText also fires the watcher, so
        // the shown text is parsed and stored back, e.g. 0.5 round-trips unchanged.
        viewHolder.redoProcessEdit.setText(String.valueOf(process.getRate()).equals("0.0")?"0":String.valueOf(process.getRate()));
        // setChecked fires the checkbox listener as well, which writes the item's own value back
        // to it.
        viewHolder.redoProcessCheck.setChecked(process.isSelected());
        return view;

    }

    private class ViewHolder {
        public TextView redoProcessName;
        public EditText redoProcessEdit;
        public CheckBox redoProcessCheck;
    }

}
