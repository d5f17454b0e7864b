/*
 * A screen built in code with no layout resource: it sorts the device names UsbManager reports,
 * shows them in a plain list, and a tap ends the screen with RESULT_OK.
 */
package com.selrelix.appsewing.Uitilitys.printer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the USB devices attached; the one tapped goes back to the caller as "usb_name".
 */
public class UsbDeviceList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择USB设备");
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // The map's keys are the device names; copying them into a list lets them be sorted and
        // indexed by position.
        List<String> names = new ArrayList<>(usbManager.getDeviceList().keySet());
        Collections.sort(names);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // names is the list the adapter shows, so position picks the tapped name.
            setResult(RESULT_OK, new Intent().putExtra("usb_name", names.get(position)));
            finish();
        });
        setContentView(listView);
    }
}
