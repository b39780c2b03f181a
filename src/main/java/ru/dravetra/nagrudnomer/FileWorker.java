/*
 * Static helpers that treat a path string as a whole text document or as a byte stream. write
 * creates a missing parent folder and file, then overwrites the content. read first calls exists,
 * which throws FileNotFoundException for a missing path, and then rebuilds the text line by line.
 * update chains read and write to append text, and delete also goes through exists. copyFile
 * streams bytes between two folders and logs failures instead of throwing.
 */
package ru.dravetra.nagrudnomer;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FileWorker {

    private static final String LOG_TAG = "nagrudnomerMyLogs";
    public void myLog(String type, String text)
    {
    }
    public static void write(String fname, String fcontent){
        File        file;

        file = new File(fname);

        try {
            //создаем родительский каталог
            File parent = new File( file.getParent() );
            if(!parent.exists()) {
                parent.mkdir();
            }
            //создаем файл, если его нет
            if(!file.exists()){
                file.createNewFile();
            }

            // PrintWriter truncates the file, so the old content is replaced, not extended; any
            // IOException here ends the call without reaching the caller.
            PrintWriter pw = new PrintWriter(file.getAbsoluteFile());

            try {
                pw.print(fcontent);
            } finally {
                pw.close();
            }
        }
        catch (IOException e){

        }

    }

    public static String read(String fname) throws FileNotFoundException {
        BufferedReader br;
        StringBuilder sb = new StringBuilder();
        File file = new File(fname);
        exists(fname);
        try {
            br = new BufferedReader(new FileReader(file.getAbsoluteFile()));
            try {
                String s;
                // readLine strips line ends and each line gets a \n back, so a file holding "a\nb"
                // with no final newline comes back as "a\nb\n".
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                    sb.append("\n");
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    public static void update(String fname, String fcontent) throws FileNotFoundException {
        exists(fname);
        // Because read adds a trailing \n, appending "x" to a file holding "abc" leaves "abc\nx".
        write(fname, read(fname)+fcontent);
    }

    public static void delete(String fname) throws FileNotFoundException{
        // exists never returns false, so a missing file makes delete throw FileNotFoundException
        // rather than do nothing.
        if(exists(fname))
        {
            File file = new File(fname);
            file.delete();
        }

    }

    static boolean exists(String fname) throws FileNotFoundException {
        File file = new File(fname);
        if(!file.exists()){
            throw new FileNotFoundException(file.getName());
        }
        return true;
    }

    static boolean isDir(String fname) {
        File file = new File(fname);
        if(file.isDirectory()){
            return true;
        }
        return false;
    }

    public  static void copyFile(String migrationDir, String photoName, String resultDir) {
        try {
            File f = new File(resultDir);
            if (!f.exists()) f.mkdirs();
            // Folder and file names are joined by plain concatenation, so both folders must end
            // with a separator: "/a/" + "p.jpg" gives "/a/p.jpg". mkdirs above creates the whole
            // result folder chain first.
            try (InputStream in = new FileInputStream(migrationDir + photoName);
                 OutputStream out = new FileOutputStream(resultDir + photoName)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
        } catch (FileNotFoundException fnfe1) {
            Log.e("nagrudnomerMyLogs", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("nagrudnomerMyLogs", e.getMessage());
        }

    }



}
