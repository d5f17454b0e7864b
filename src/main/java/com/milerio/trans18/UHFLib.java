package com.milerio.trans18;

public class UHFLib {
    private BaseReader reader = null;
    private ReaderParameter param = new ReaderParameter();
    /**
     * Volatile so the reader thread sees StopRead clearing it.
     */
    private volatile boolean mWorking = true;
    private volatile Thread mThread = null;
    /**
     * Allocated once and reused by every inventory round of the reader thread.
     */
    private byte[] pOUcharIDList = new byte[25600];
    private volatile int NoCardCount = 0;
    private int mType = 0;
    /**
     * Starts at 0, so the first active-mode pass sends the empty command at once.
     */
    private long beginTime = 0;

    public UHFLib(int type) {
        // Address 0xFF stays in use until GetUHFInformation or SetAddress replaces it.
        param.ComAddr = (byte) 0xFF;
        param.ScanTime = 10;
        param.TidLen = 0;
        param.TidPtr = 0;
        mType = type;
        reader = new BaseReader(type);
    }

    public boolean isOpen() {
        return reader.isOpen();
    }

    // 设置回调函数
    public void SetCallBack(TagCallback tagcallback) {
        this.reader.SetCallBack(tagcallback);
    }

    // 连接
    public int Connect(String ComPortPath, int BaudRate) {
        return this.reader.Connect(ComPortPath, BaudRate, mType);
    }

    public int DisConnect() {
        return this.reader.DisConnect();
    }

    // 设置盘存参数
    public void SetInventoryParameter(ReaderParameter p) {
        // Kept by reference: later changes to p, and address updates made here, are shared with
        // the caller.
        this.param = p;
    }

    // 获取盘存参数
    public ReaderParameter GetInventoryParameter() {
        return this.param;
    }

    /**
     * <p>
     * Title: GetUHFInformation
     * </p>
     * <p>
     * Description: 获取读写器信息，成功时同时更新读写器地址
     * </p>
     * 0：成功 其他：失败
     */
    public int GetUHFInformation(byte[] versionInfo, byte[] readerType, byte[] trType,
                                 byte[] dmaxfre, byte[] dminfre, byte[] power) {
        byte[] pBaudrate = new byte[1];
        byte[] pExtra = new byte[1];
        byte[] ucComAdr = new byte[1];
        // On success, whatever the reader leaves in ucComAdr[0] becomes the address for later
        // commands.
        ucComAdr[0] = (byte) 0xFF;
        int result = reader.GetReaderInformation(ucComAdr, versionInfo, pBaudrate, pExtra,
                trType, dmaxfre, dminfre, readerType, power);
        if (result == 0) {
            param.ComAddr = ucComAdr[0];
        }
        return result;
    }

    /**
     * <p>
     * Title: SetRfPower
     * </p>
     * <p>
     * Description: 功率
     * </p>
     *
     * @param iPower RF输出功率
     * @return 0:成功 其他：失败
     */
    public int SetRfPower(int iPower) {
        // The cast keeps only the low 8 bits, e.g. 300 is sent as 44.
        return this.reader.SetRfPower(param.ComAddr, (byte) iPower);
    }

    /**
     * <p>
     * Title: SetInventoryScanTime
     * </p>
     * <p>
     * Description: 设置盘存时间
     * </p>
     *
     * @param inventoryScanTime 设置盘存的时间参数
     * @return 0：执行成功 其他执行失败
     */
    public int SetInventoryScanTime(int inventoryScanTime) {
        return this.reader.SetInventoryScanTime(param.ComAddr, (byte) inventoryScanTime);
    }

    /**
     * <p>
     * Title: SetRegion
     * </p>
     * <p>
     * Description: 设置读写器的频率边界
     * </p>
     *
     * @param band
     *            频段
     * @param dmaxfre
     *            最大频率
     * @param dminfre
     *            最小频率
     * @return 0：表示成功 其他：表示失败
     */
    public int SetRegion(int band, int dmaxfre, int dminfre) {
        return this.reader.SetRegion(param.ComAddr, band, dmaxfre, dminfre);
    }

    /**
     * <p>
     * Title: SetAddress
     * </p>
     * <p>
     * Description: 设置485读写器的地址
     * </p>
     *
     * @param ucNewComAdr
     *            读写器新通讯地址
     * @return 0：表示成功 其他：表示失败
     */
    public int SetAddress(int ucNewComAdr) {
        // On failure the old address stays in use.
        int result = this.reader.SetAddress(param.ComAddr, (byte) ucNewComAdr);
        if (result == 0) {
            this.param.ComAddr = (byte) ucNewComAdr;
        }
        return result;
    }

    /**
     * <p>
     * Title: SetRelay
     * </p>
     * <p>
     * Description: 设置继电器的时间输出
     * </p>
     *
     * ucTime 输出到继电器上的低电平宽度 成功返回 0
     */
    public int SetRelay(int ucTime) {
        return reader.SetRelay(param.ComAddr, (byte) ucTime);
    }

    /**
     * <p>
     * Title: SetWorkMode
     * </p>
     * <p>
     * Description: 设置串口主动模式
     * </p>
     * 
     * @param ucMode
     *            串口模式
     * @return 0：表示成功 其他：表示失败
     */
    public int SetWorkMode(byte[] ucMode) {
        return reader.SetWorkMode(param.ComAddr, ucMode);
    }

    /**
     * <p>
     * Title: GetWorkMode
     * </p>
     * <p>
     * Description: 查询读写器的工作方式
     * </p>
     * 
     * @param pOutFrmScanMode
     *            读写器的工作模式
     * @return 0：表示成功 其他：表示失败
     */
    public int GetWorkMode(byte[] pOutFrmScanMode) {
        return reader.GetWorkMode(param.ComAddr, pOutFrmScanMode);
    }

    /**
     * <p>
     * Title: ReadDataByEPC
     * </p>
     * <p>
     * Description: 标签读取操作读取某个电子标签中指定内存中的数据
     * </p>
     * 
     * @param strEPC
     *            要操作的卡片的ID
     * @param mem
     *            读取的哪个数据区
     * @param addr
     *            要读取数据的起始地址
     * @param len
     *            要读取数据的长度（字）
     * @param psd
     *            操作卡片密码
     * 
     * @return 读取到的数据的十六进制字符串，失败时为空字符串，EPC长度不正确时为"FF"
     */
    public String ReadDataByEPC(String strEPC, byte mem, byte addr, byte len, byte[] psd) {
        // EPC hex must be whole 16-bit words of 4 characters; an empty string passes with zero
        // words.
        if (strEPC.length() % 4 != 0) {
            // "FF" marks a bad EPC length, while "" marks a failed read.
            return "FF";
        }
        // E.g. 24 characters give 6 words; above 508 characters the byte cast turns negative.
        byte WNum = (byte) (strEPC.length() / 4);
        byte[] EPC_bytes = reader.hexStringToBytes(strEPC);
        // Two bytes per word; a negative len throws NegativeArraySizeException.
        byte[] data = new byte[len * 2];
        byte[] errorcode = new byte[1];
        int result = reader.ReadData_G2(param.ComAddr, WNum, EPC_bytes, mem, addr, len, psd, data,
                errorcode);
        if (result == 0) {
            return reader.bytesToHexString(data, 0, data.length);
        } else {
            return "";
        }
    }

    /**
     * <p>
     * Title: WriteDataByEPC
     * </p>
     * <p>
     * Description: 标签写入数据将指定内存中的信息写入到电子标签中
     * </p>
     * 
     * @param strEPC
     *            要操作的卡片的ID
     * @param mem
     *            写入的哪个数据区
     * @param addr
     *            要写入数据的起始地址
     * @param psd
     *            操作卡片密码
     * @param strData
     *            要写入的数据内容
     * 
     * @return 0：表示成功 其他：表示失败
     */
    public int WriteDataByEPC(String strEPC, byte mem, byte addr, byte[] psd, String strData) {
        int result = 0xFF;
        if (strEPC.length() % 4 != 0) {
            return result;
        }
        // Data must also be whole words; Num is its word count.
        if (strData.length() % 4 != 0) {
            return result;
        }
        byte WNum = (byte) (strEPC.length() / 4);
        byte Num = (byte) (strData.length() / 4);
        byte[] EPC_bytes = reader.hexStringToBytes(strEPC);
        byte[] DData_bytes = reader.hexStringToBytes(strData);
        byte[] errorcode = new byte[1];
        return reader.WriteData_G2(param.ComAddr, Num, WNum, EPC_bytes, mem, addr, DData_bytes, psd,
                errorcode);
    }

    /**
     * <p>
     * Title: WriteEPC
     * </p>
     * <p>
     * Description: 将EPC存储区中的电子标签识别码修改为传入的新的识别码
     * </p>
     * 
     * @param psd
     *            操作卡片密码
     * @param newEPC
     *            修改的新的识别码
     * 
     * @return 0：表示成功 其他：表示失败
     */
    public int WriteEPC(String newEPC, byte[] psd) {
        int result = 0xFF;
        if (newEPC.length() % 4 != 0) {
            return result;
        }
        byte len = (byte) (newEPC.length() / 4);
        byte[] data = new byte[1];
        byte[] strEPC = reader.hexStringToBytes(newEPC);
        return reader.WriteEPC_G2(param.ComAddr, len, psd, strEPC, data);
    }

    /**
     * <p>
     * Title: Lock
     * </p>
     * <p>
     * Description: 对标签进行加锁操作
     * </p>
     *
     * @param strEPC
     *            要操作的卡片的ID
     * @param select
     *            电子标签对应的区域
     * @param lock_type
     *            加锁的方式
     * @param psd
     *            操作卡片密码(8位)
     *
     * @return 0：表示成功 其他：表示失败
     */
    public int Lock(String strEPC, byte select, byte lock_type, String psd) {
        int result = 0xFF;
        if (strEPC.length() % 4 != 0) {
            return result;
        }
        // Only the length is checked, not that the characters are hex.
        if (psd.length() != 8) {
            return result;
        }
        byte WNum = (byte) (strEPC.length() / 4);
        byte[] EPC_bytes = reader.hexStringToBytes(strEPC);
        byte[] password = reader.hexStringToBytes(psd);
        byte[] data = new byte[1];
        return reader.Lock_G2(param.ComAddr, WNum, EPC_bytes, select, lock_type, password, data);
    }

    /**
     * <p>
     * Title: Kill
     * </p>
     * <p>
     * Description: 对标签进行禁止操作
     * </p>
     *
     * @param strEPC
     *            要操作的卡片的ID
     * @param psd
     *            操作卡片密码(8位)
     *
     * @return 0：表示成功 其他：表示失败
     */
    public int Kill(String strEPC, String psd) {
        int result = 0xFF;
        if (strEPC.length() % 4 != 0) {
            return result;
        }
        if (psd.length() != 8) {
            return result;
        }
        byte WNum = (byte) (strEPC.length() / 4);
        byte[] EPC_bytes = reader.hexStringToBytes(strEPC);
        byte[] password = reader.hexStringToBytes(psd);
        byte[] data = new byte[1];
        return reader.Kill_G2(param.ComAddr, WNum, EPC_bytes, password, data);
    }

    // 设置回调函数
    public void SetTagCallBack(TagCallback tagcallback) {
        // Same effect as SetCallBack.
        this.reader.SetCallBack(tagcallback);
    }

    //开始读卡
    public void StartRead(final int readerMode) {
        // Only one reader thread at a time; a second call is ignored, even with a different
        // readerMode.
        if (mThread == null) {
            mWorking = true;
            mThread = new Thread(() -> {
                // There is no pause, so the loop repeats as soon as each call returns. A thread
                // that StopRead let go ends, even when StartRead has started another since.
                while (mWorking && mThread == Thread.currentThread()) {
                    // Mode is fixed when the thread starts: 0 polls inventory, any other value
                    // reads active data.
                    if (readerMode == 0) {
                        int[] pOutCardNum = new int[1];
                        int[] pOutValidCardNum = {0};
                        pOutCardNum[0] = 0;
                        // param is read on every round, so a new ReaderParameter takes effect on
                        // the next round; TidPtr and TidLen are cut to a byte.
                        reader.Inventory_G2(param.ComAddr, (byte) param.TidPtr, (byte) param.TidLen,
                                pOUcharIDList, pOutCardNum, pOutValidCardNum);
                    } else {
                        reader.GetActiveData();
                        // 每30秒发送一次空命令
                        if ((System.currentTimeMillis() - beginTime) > (30 * 1000)) {
                            byte[] result = new byte[2];
                            result[0] = 0;
                            result[1] = 0;
                            reader.SendCMD(result);
                            beginTime = System.currentTimeMillis();
                        }
                    }
                }
            });
            mThread.start();
        }
    }

    //停止读卡
    public void StopRead() {
        if (mThread != null) {
            // Does not wait for the thread; its current reader call may finish after this returns.
            mWorking = false;
            mThread = null;
            // The callback is cleared, so it must be set again before reading restarts.
            this.SetCallBack(null);
        }
    }
}
