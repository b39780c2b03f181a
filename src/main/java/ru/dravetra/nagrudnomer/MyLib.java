/*
 * Resolves the app's storage folder according to the Android API level and offers small file
 * helpers for reading bytes, deleting, copying and saving PNG images. myGetExternalStorageDir is
 * the entry point. On API 30 and above it returns the primary volume's Documents folder. On API 24
 * to 29 it returns the primary volume root, read through reflection. Below that it returns the
 * work folder under legacy external storage, which createWorkDirIfNotExists builds first. Failures
 * come back as an empty path or a status string rather than as exceptions, except in myCopy.
 */
package ru.dravetra.nagrudnomer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;

public class MyLib {
    public String myGetExternalStorageDir(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getPrimaryStorageVolumeForAndroid11AndAbove(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getPrimaryStorageVolumeBeforeAndroid11(context);
        } else {
            // Only this branch creates the work folder and appends work_dirname; the two newer
            // branches return a path without creating anything.
            if(createWorkDirIfNotExists(context)) {
                return Environment.getExternalStorageDirectory() + "/"+context.getResources().getString(R.string.work_dirname);
            }
            else{
                return "";
            }
        }
    }

    public boolean createWorkDirIfNotExists(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The result reflects only the folder step; if creating .nomedia fails, toasts are shown
        // but the result stays true.
        boolean     bResult = true; //По умолчанию, все хорошо.

        // Находим SD-карту и создаем рабочий каталог, если он не создан
        File f = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.work_dirname));
        // Short-circuit: mkdir runs only when the folder is missing, and it creates a single
        // level. The toasts appear unless the preference bStorageUnavailableAlert has been set to
        // false; it defaults to true.
        if ((!f.exists()) && (!f.mkdir())) {
            //записи нет, предупреждаем если позволено
            if (prefs.getBoolean("bStorageUnavailableAlert", true)) {
                Toast.makeText(
                        context,
                        context.getResources().getString(R.string.toast_work_dir_unavailable),
                        Toast.LENGTH_SHORT
                ).show();
                Toast.makeText(
                        context,
                        f.getAbsoluteFile().toString(),
                        Toast.LENGTH_SHORT
                ).show();
            }
            //На всякий случай установим, что что-то пошло не совсем хорошо
            bResult = false;
        }
        ;

        // Создаем файл .nomedia, чтобы в галлерее не отображались фото
        try {
            File    fPhotoFile = new File(Environment.getExternalStorageDirectory()+"/"+context.getResources().getString(R.string.work_dirname)+"/.nomedia");
            // An existing .nomedia is deleted and made again, so after this step it is always an
            // empty file.
            if (fPhotoFile.exists()){fPhotoFile.delete(); fPhotoFile.createNewFile();}
            else{ fPhotoFile.createNewFile(); }
        }
        catch (Exception e)
        {
            //SD-карта не вставлена
            if (prefs.getBoolean("bStorageUnavailableAlert", true)) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_sdcard_unavailable), Toast.LENGTH_SHORT).show();
                Toast.makeText(context, Environment.getExternalStorageDirectory().toString(), Toast.LENGTH_SHORT).show();
            }
        }

        return bResult;
    }

    private String getPrimaryStorageVolumeForAndroid11AndAbove(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume storageVolume = sm.getPrimaryStorageVolume();
        // For a volume mounted at /storage/emulated/0, this yields /storage/emulated/0/Documents.
        return storageVolume.getDirectory().getPath() +
                File.separator +
                Environment.DIRECTORY_DOCUMENTS;
    }

    private String getPrimaryStorageVolumeBeforeAndroid11(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume storageVolume = sm.getPrimaryStorageVolume();
        String sDir = null;
        try {
            // StorageVolume.getPath is not in the public SDK, so it is looked up and invoked by
            // name. Any failure gives an empty string, the same value the legacy branch returns on
            // failure.
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            sDir = (String) getPath.invoke(storageVolume);
        } catch (Exception e) {
            e.printStackTrace();
            sDir = "";
        }
        return sDir;
    }

    public byte[] getByteFromFile(String sFileName ){
        File fSource = new File(sFileName);
        // File.length is 0 for a missing file, so in that case an empty array comes back after the
        // FileNotFoundException is printed.
        int size = (int) fSource.length();
        byte[] b = new byte[size];
        try {
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(fSource));
            inputStream.read(b, 0, size);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    public void deleteFile(String sFileName){
        File myFile = new File(sFileName);
        // A missing file is a no-op here, unlike FileWorker.delete, which throws.
        if(myFile.exists())myFile.delete();
    }

    public void myCopy(String src, String dst) throws IOException {
        // A null path reaches the stream constructor as a null File and makes it throw.
        // Try-with-resources closes both streams, and with them the channels, after transferTo
        // copies from offset 0 through the source size.
        try (FileInputStream inStream = new FileInputStream(src != null ? new File(src) : null);
             FileOutputStream outStream = new FileOutputStream(dst != null ? new File(dst) : null)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    public String persistImage(Bitmap bitmap, String filePath) {
        //Create file
        File    file = new File( filePath );
        //Save as PNG
        try{
            OutputStream outStream = new FileOutputStream( file );
            // PNG is lossless, so the quality value 100 has no effect; compress returns false when
            // the bitmap cannot be encoded.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            // Callers get "Ok" on success and "Error writing bitmap" both for a false compress and
            // for any exception, so they must compare the returned text.
            if (!written) return "Error writing bitmap";
        }
        catch( Exception e ){
            return "Error writing bitmap";
        }
        return "Ok";
    }

}
