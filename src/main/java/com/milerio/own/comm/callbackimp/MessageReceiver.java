/*
 * Hands a callback over to MacCmd, but only after ModelControl.MethodCalled accepts the given
 * serial port, TCP socket, connection type, packet type and map.
 */
package com.milerio.own.comm.callbackimp;

import com.milerio.own.comm.ModelControl;
import com.milerio.own.ntzzDecode.MacCmd;
import com.milerio.serialport.SerialPort;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

public class MessageReceiver {
    /**
     * 执行接口回调
     * @param callback：回调接口
     */
    public void executeMessage(SerialPort serialPort, Socket mTcpSocket, int connectType,int ptkType, Map map, CallBack callback) throws IOException, InterruptedException {

        if(ModelControl.MethodCalled(serialPort,mTcpSocket,connectType,ptkType, map)){
            System.out.println("执行回调");
            // The callback goes into a shared static field, so a later successful call replaces
            // any earlier one. When MethodCalled returns false, the previously stored callback
            // stays in place.
            MacCmd.callBack=callback;
        }
    }

}
