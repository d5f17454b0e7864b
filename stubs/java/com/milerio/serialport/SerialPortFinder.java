/*
 * Stand-in for the serial port library's finder: the tty devices under /dev (under
 * serialport.root, see SerialPort).
 */
package com.milerio.serialport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        File[] files = SerialPort.locate("/dev").listFiles((dir, name) -> name.startsWith("tty"));
        if (files != null) {
            for (File file : files) {
                paths.add("/dev/" + file.getName());
            }
        }
        return paths.toArray(new String[0]);
    }
}
