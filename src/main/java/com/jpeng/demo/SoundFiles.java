/*
 * Sets up a SoundMeter folder on external storage and creates fresh empty files inside it.
 */
package com.jpeng.demo;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SoundFiles {
    // 记录文件目录
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator;
    public static final String RECORD_DIR = ROOT_DIR + "SoundMeter" + File.separator;


    // 在静态构造器中创建相应的文件目录
    static {
        File file = new File(ROOT_DIR);

        if(!file.exists()) file.mkdir();

        file = new File(RECORD_DIR);
        if(!file.exists()) file.mkdir();
    }

    /**
     * 在记录目录下创建空文件，已存在则先删除
     */
    public static File createFile(String name){
        // An existing file with the same name is deleted first, so the name is reused for an empty
        // file; null is returned when creation throws.
        File file = new File(RECORD_DIR + name);
        if(file.exists()) file.delete();

        try{
            file.createNewFile();
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }

        return file;
    }

}
