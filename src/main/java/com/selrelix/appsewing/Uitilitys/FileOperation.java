/*
 * Works on one text file, chosen by directory and name at construction: it can read the whole
 * file, read only its last line, or append text. The stream fields are opened and closed within
 * each call and hold nothing between calls.
 */
package com.selrelix.appsewing.Uitilitys;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads and writeContent use the given directory and file name.
 */
public class FileOperation {

    private String FILENAME = "";
    private String PATH = "";


    private Context context;

    private FileOutputStream fos;
    private FileInputStream fis;


    public FileOperation(String path , String filename){
        PATH = path;
        FILENAME = filename;
    }


    public String readFileContent() throws IOException {
        String contentStr = "";
        File path = new File(PATH, FILENAME);
        fis = new FileInputStream(path);

        try {
            contentStr = readFis(fis);
        } finally {
            fis.close();
        }

        return contentStr;
    }

    /**
     * Reads in 1024-byte chunks, decoding each with the default charset, and appends them until
     * read returns -1 at end of file.
     */
    private String readFis(FileInputStream mfis) throws IOException {
        byte[] bt = new byte[1024];//设置缓冲区
        StringBuilder sb = new StringBuilder();
        int n = 0;
        while ((n=mfis.read(bt)) != -1) { //如果还没有读完
            sb.append(new String(bt,0,n));
        }

        return sb.toString();
    }

    public String readFisLastLine(){
        File path = new File(PATH, FILENAME);
        String tmp2 = null, tmp = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            // For files over 1 GiB (1024*1024*1024 bytes), two thirds of the length is skipped
            // before reading lines, so a 3 GiB file starts about 2 GiB in. Smaller files are read
            // from the start.
            if(path.length()>1024*1024*1024){
                reader.skip(path.length()/3*2);
            }
            // tmp2 is overwritten on every line, so it ends up holding the last line read. An
            // empty file returns null.
            while((tmp = reader.readLine()) != null && tmp != "\n"){
                tmp2 = tmp;
            }
            reader.close();

            return tmp2;
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            return tmp2;
        }
    }

    public void writeContent(String contentStr) throws IOException {
        File path = new File(PATH, FILENAME);
        boolean fileExist = path.exists();
        // Only a newly created file gets the header row in front of the content. Later appends go
        // in without it, so the header appears once at the top.
        if(!fileExist){
            path.createNewFile();
            contentStr = "数据                              时间\n" + contentStr;
        }

        //第二个参数，意义是指，是否在已存在的文件中追加内容，如果为false，则原来的内容会被全部替换
        fos = new FileOutputStream(path, true);
        // getBytes uses the default charset, the same one readFis decodes with.
        fos.write(contentStr.getBytes());
        fos.flush();
        fos.close();
    }

}
