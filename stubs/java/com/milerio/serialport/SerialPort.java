/*
 * Stand-in for the serial port library (its native part is not served here): opens the device
 * file it is given for reading and writing, so a run can put a FIFO there. The system property
 * serialport.root, when set, is put before the device path (a run without root places the FIFO
 * under that folder: <root>/dev/ttyS1). The baud rate and flags are kept, not applied.
 */
package com.milerio.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
    private final RandomAccessFile device;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final int baudrate;

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        File file = locate(device.getPath());
        if (!file.exists() || file.isDirectory()) {
            throw new IOException("no serial device " + file);
        }
        this.device = new RandomAccessFile(file, "rw");
        this.inputStream = new FileInputStream(this.device.getFD());
        this.outputStream = new FileOutputStream(this.device.getFD());
        this.baudrate = baudrate;
    }

    /** The file that stands for a device path. */
    public static File locate(String path) {
        return new File(System.getProperty("serialport.root", "") + path);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            device.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
