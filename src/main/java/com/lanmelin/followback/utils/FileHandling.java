/*
 * Writes and reads whole text files in the app's private internal storage, using UTF-8 and an
 * 8192-character buffer. Neither method throws: every failure is printed and swallowed. A failed
 * write silently does nothing. A failed read returns null when the file is missing, or whatever
 * text was read before any other error.
 */
package com.lanmelin.followback.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class FileHandling {

    private static String UTF8 = "utf8";
    private static int BUFFER_SIZE = 8192;

    public static void storeToFile(Context context, String data, String filename){

        // With a null context nothing is written and the caller gets no signal.
        if(context == null)
            return ;

        BufferedWriter bw = null;

        try {
            // MODE_PRIVATE truncates an existing file, so each call replaces the previous content
            // rather than appending.
            bw = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), UTF8), BUFFER_SIZE);
            bw.write(data);

        }catch (UnsupportedEncodingException e){

            e.printStackTrace();

        }catch (FileNotFoundException e1){
            e1.printStackTrace();
        }catch (IOException e1){

            e1.printStackTrace();
        }finally {

            // close flushes the buffer, so a write shorter than 8192 characters would never reach
            // the file without it.
            if(bw != null){

                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static String readeFromFile(Context context, String filename){

        String value = null;

        // A null context returns null, the same result as a missing file.
        if(context == null) return null;

        StringBuffer data = new StringBuffer();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(context.openFileInput(filename), UTF8), BUFFER_SIZE);
            String temp;

            // readLine strips line terminators and nothing re-adds them, so a stored "a\nb" reads
            // back as "ab".
            while((temp = br.readLine())!= null){

                data.append(temp);

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (FileNotFoundException e1){
            // a missing file yields null instead of an empty string
            data = null;
            e1.printStackTrace();
        }catch (IOException e1){

            e1.printStackTrace();
        }finally {

            if(br != null){

                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // After an IOException other than a missing file, data still holds the lines read so far,
        // so the result can be partial text rather than null.
        if(data != null)
            value = data.toString();

        return value;
    }

}
