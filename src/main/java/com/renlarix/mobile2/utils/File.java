/*
 * Reads and writes images on external storage: the header picture at DCIM/header/header.png and a
 * theme picture at DCIM/appoint/appoint_theme.png. Both save methods compress the Bitmap into
 * memory, create missing folders, replace any existing file, and then write through a buffered
 * stream. Every failure is only printed, so callers get no error signal. delete removes a single
 * file or a whole directory tree.
 */
package com.renlarix.mobile2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class File {
    /**
     * Returns null when the file is missing or unreadable, or when its contents cannot be decoded
     * as an image.
     */
    public static Bitmap getBitmapFromFile(){
        //根据文件得到输入流
        FileInputStream fis = null;
        String filepath = Environment.getExternalStorageDirectory()+"/DCIM/header";
        java.io.File file = new java.io.File(filepath,"header.png");

        Bitmap bitmap = null;
        try {
            // The inner try only makes sure the stream is closed; the outer try catches both a
            // failed open and a failed close.
            try {
                fis = new FileInputStream(file);
                //将流解码为Bitmap图片
                bitmap = BitmapFactory.decodeStream(fis);
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    //保存图片到本地
    public static void saveHeadBitmap(Bitmap bitmap){
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        byte[] bitmapByte = null;
        try {
            baos = new ByteArrayOutputStream();
            // The bytes written to the file are quality-95 JPEG data, whatever the .png name says.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            bitmapByte = baos.toByteArray();
            String filepath =android.os.Environment.getExternalStorageDirectory()+"/DCIM";
            java.io.File folder= new java.io.File(filepath);
            // mkdir creates only one level, so DCIM must be created before DCIM/header.
            if(!folder.exists()){
                folder.mkdir();
            }
            String subpath = Environment.getExternalStorageDirectory() + "/DCIM/header";
            java.io.File header = new java.io.File(subpath);
            if(!header.exists()){
                header.mkdir();
            }
            Log.d("bitmap", "文件夹是否存在: "+folder.exists());
            java.io.File file = new java.io.File(Environment.getExternalStorageDirectory()+"/DCIM/header/header.png");
            // Deleting the file first and then recreating it gives an empty file for the new
            // bytes.
            file.delete();
            if(!file.exists()){
                file.createNewFile();
            }

            Log.d("bitmap", "文件是否存在: "+file.exists());

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bitmapByte);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closing bos flushes its buffered bytes into fos, so bos must close before fos does.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //保存图片到本地
    public static void saveRomeBitmap(Bitmap bitmap){
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        byte[] bitmapByte = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            bitmapByte = baos.toByteArray();
            // Only the appoint folder is created here, because mkdir makes one level; this step
            // relies on DCIM already existing.
            String filepath = Environment.getExternalStorageDirectory() + "/DCIM/appoint";
            java.io.File file = new java.io.File(filepath);
            if(!file.exists()){
                file.mkdir();
            }
            java.io.File filez = new java.io.File(filepath,"appoint_theme.png");
            // Any previous theme image is removed before the new one is written.
            filez.delete();
            if(!filez.exists()){
            filez.createNewFile();}
            fos = new FileOutputStream(filez);
            bos = new BufferedOutputStream(fos);
            bos.write(bitmapByte);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when the path does not exist; the return value of every delete call is ignored.
     */
    public static void delete(java.io.File file) {
        if(file.exists()){
            if (file.isFile()){
                file.delete();
            } else if (file.isDirectory()){
                java.io.File[] subFile = file.listFiles();
                // listFiles returns null on an I/O error, and that case is handled like an empty
                // folder, which is deleted directly.
                if (subFile==null||subFile.length==0){
                    file.delete();
                }else {
                    // Children go first because File.delete cannot remove a non-empty directory;
                    // for example, a/b/c.txt is removed as c.txt, then b, then a.
                    for (int i=0;i<subFile.length;i++){
                        java.io.File file1 = subFile[i];
                        delete(file1);
                    }
                    file.delete();
                }
            }
        }

    }
}
