/*
 * Stand-in for the printer SDK's LabelCommand (not served here): builds the commands of a TSC
 * label printer in TSPL, the printer's documented language, one command a line ending in CRLF.
 * A bitmap is sent as a TSPL BITMAP in overwrite mode: nWidth rounded up to whole bytes, the
 * height scaled with it, one bit a dot, 0 for a dark dot.
 */
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Each add call appends the command's ASCII bytes to one vector in call order, so the commands
 * come out exactly in the sequence they were added; getCommand returns that same vector, not a
 * copy, and nothing here ever clears it.
 */
public class LabelCommand {
    private final Vector<Byte> command = new Vector<>();

    public enum DENSITY {
        DNESITY3(3), DNESITY4(4), DNESITY5(5);

        private final int value;

        DENSITY(int value) {
            this.value = value;
        }
    }

    public enum BARCODETYPE {
        CODE128("128");

        private final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }
    }

    public enum READABEL {
        EANBEL(1);

        private final int value;

        READABEL(int value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_90(90);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public void addSize(int width, int height) {
        line("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        line("GAP " + gap + " mm,0 mm");
    }

    public void addDensity(DENSITY density) {
        line("DENSITY " + density.value);
    }

    public void addReference(int x, int y) {
        line("REFERENCE " + x + "," + y);
    }

    public void addCls() {
        line("CLS");
    }

    public void addBitmap(int x, int y, int nWidth, Bitmap bitmap) {
        int widthBytes = (nWidth + 7) / 8;
        int width = widthBytes * 8;
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        add("BITMAP " + x + "," + y + "," + widthBytes + "," + height + ",0,");
        for (int row = 0; row < height; row++) {
            for (int b = 0; b < widthBytes; b++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int pixel = scaled.getPixel(b * 8 + bit, row);
                    boolean light = Color.alpha(pixel) < 128
                            || (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000 >= 128;
                    bits = bits << 1 | (light ? 1 : 0);
                }
                command.add((byte) bits);
            }
        }
        line("");
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
                             String content) {
        line("BARCODE " + x + "," + y + ",\"" + type.value + "\"," + height + "," + readable.value + ","
                + rotation.value + ",2,2,\"" + content + "\"");
    }

    public void addPrint(int count) {
        line("PRINT " + count);
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void line(String text) {
        add(text + "\r\n");
    }

    private void add(String text) {
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            command.add(b);
        }
    }
}
