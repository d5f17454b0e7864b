/*
 * Exercises the built-in reader library. StringtoHex's checksum and hex helpers are run on fixed
 * inputs. ModelControl's reading thread is fed through an in-memory pipe, with its results caught
 * by a callback set in the static MacCmd.callBack. MethodCalled writes commands to a temporary
 * file opened as a SerialPort, or to a loopback socket.
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milerio.own.comm.ModelControl;
import com.milerio.own.comm.callbackimp.CallBack;
import com.milerio.own.ntzzDecode.MacCmd;
import com.milerio.own.ntzzDecode.ModelType;
import com.milerio.own.ntzzDecode.StringtoHex;
import com.milerio.serialport.SerialPort;
import com.selrelix.appsewing.Uitilitys.rfid.HelpUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The built-in reader's frames: their checksum, and what the reading thread passes on. */
public class ReaderTest extends AppTest {

    @Test
    public void framesCarryTheArcChecksumOfTheirPayloadLowByteFirst() {
        // the literal frames of ModelControl
        assertEquals("01 90 ", StringtoHex.getfinaljym("01 00"));
        assertEquals("C1 C0 ", StringtoHex.getfinaljym("01"));
        assertEquals("81 C1 ", StringtoHex.getfinaljym("02"));
        assertEquals("40 01 ", StringtoHex.getfinaljym("03"));
        // a header holds it as a signed short
        assertEquals((short) 0x9001, StringtoHex.getjiaoyanmaNEW(new byte[]{1, 0, 7}, 2));
        // Only the first three bytes are formatted, so ff is left out.
        assertEquals("73 00 28", StringtoHex.byte2hexno(StringtoHex.toByteArray("730028ff"), 3));
        // Decimal 300 is 0x012C, written as two bytes, low first.
        assertEquals("2C 01 ", StringtoHex.strtohexbytime("300"));
        assertEquals("73 00 01 00 00 00 09 00 02 00 01 90 01 00 ", StringtoHex.getconnm("09 00 01 00"));
    }

    @Test
    public void onlyWholeFramesWithTheirChecksumReachTheCallback() throws Exception {
        // Synchronized because the reading thread adds entries while the test thread polls the
        // size.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // The callback is static, so it must be set before the reader starts for results to arrive
        // here.
        MacCmd.callBack = new CallBack() {
            public void execute(String[] result) {
                calls.add(result[0] + "|" + result[1]);
            }

            public void execute2(String[] result) {
            }

            public void execute3(String[] result) {
            }
        };
        PipedOutputStream port = new PipedOutputStream();
        // The 4096-byte buffer holds every frame written below, so the writes do not block before
        // the reader drains them.
        PipedInputStream in = new PipedInputStream(port, 4096);
        new ModelControl().initReturnBySerialPort(in, 0);
        byte[] card = DeviceTest.cardRead("011001");
        byte[] spoiled = card.clone();
        // Flipping the last bit spoils the frame's checksum, so the stray byte and this copy must
        // both be dropped before the intact card frame.
        spoiled[spoiled.length - 1] ^= 1;
        port.write(0x55);
        port.write(spoiled);
        port.write(card);
        // command 10 reports bytes 2 and 3 of its payload, low first, in tenths
        port.write(StringtoHex.toByteArray(("7300000000000A000400" + StringtoHex.getfinaljym("00 00 34 12") + "00003412").replace(" ", "")));
        port.flush();
        waitUntil(() -> calls.size() == 2);
        String payload = calls.get(0).split("\\|")[0];
        assertEquals("40", calls.get(0).split("\\|")[1]);
        assertEquals("011001", HelpUtil.getTagByCons(payload));
        // Payload bytes 34 12, read low first, make 0x1234 = 4660 tenths, reported as 466
        // alongside command 10.
        assertEquals("466|10", calls.get(1));
    }

    @Test
    public void aReadingThreadEndsWithItsStream() throws Exception {
        for (int port = 0; port < 3; port++) {
            ModelControl control = new ModelControl();
            // Each of ports 0 to 2 gets an empty stream, whose end must stop the thread held in
            // the private mReadThread field.
            control.initReturnBySerialPort(new ByteArrayInputStream(new byte[0]), port);
            Thread reader = ReflectionHelpers.getField(control, "mReadThread");
            // The five-second timeout turns a thread that never ends into a failed assertion
            // instead of a hung test.
            reader.join(5000);
            assertFalse(reader.isAlive());
        }
    }

    @Test
    public void commandsGoWholeToTheSerialPortOrTheSocketChosen() throws Exception {
        File device = File.createTempFile("ttyS", null);
        assertTrue(ModelControl.MethodCalled(new SerialPort(device, 115200, 0), null, 1, ModelType.GET_SLEEP_CONFIG, new HashMap<>()));
        // The temporary file receives what the SerialPort wrote, so the frame can be read back
        // whole.
        byte[] sent = Files.readAllBytes(device.toPath());
        assertEquals("73 00 00 00 00 00 12 00 00 00 FF FF", StringtoHex.byte2hexno(sent, sent.length));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // A backlog of 1 on an ephemeral loopback port is enough for the single client. accept
        // returns the peer end from which the frame is read.
        try (ServerSocket server = new ServerSocket(0, 1, loopback); Socket socket = new Socket(loopback, server.getLocalPort());
             Socket peer = server.accept()) {
            assertTrue(ModelControl.MethodCalled(null, socket, 2, ModelType.CMDREGIONCONFIG_READ, new HashMap<>()));
            byte[] frame = new byte[12];
            // readFully waits for exactly the twelve bytes of the frame, so a frame split across
            // writes still arrives in one piece.
            new DataInputStream(peer.getInputStream()).readFully(frame);
            assertEquals("73 00 00 00 00 00 1B 00 00 00 FF FF", StringtoHex.byte2hexno(frame, 12));
        }
    }
}
