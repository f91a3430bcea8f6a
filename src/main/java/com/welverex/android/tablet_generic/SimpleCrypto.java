/*
 * Reads Android raw resources as text, either joined into one string or split into lines, and
 * picks a random index. Both readers open the resource stream through the Context and read line by
 * line through a BufferedReader with the default charset. They close all three stream layers
 * whether or not reading fails.
 */
package com.welverex.android.tablet_generic;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class SimpleCrypto {
	
	/**
	 * Reads a raw resource and joins its lines without separators.
	 */
	public static String readRawText(final Context ctx, int resRawId) {
        InputStream inputStream = ctx.getResources().openRawResource(resRawId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line, lines = new String();
        try {
                while ((line = buffreader.readLine()) != null) {
                    	// readLine strips line endings, so lines "ab" and "cd" become "abcd"; an
                    	// empty resource returns an empty string, and an IOException returns
                    	// whatever was read so far.
                    	lines = lines + line;
                }
                inputStream.close(); inputreader.close(); buffreader.close();

            } catch (IOException e) {
            	e.printStackTrace();
            	try {
                    inputStream.close(); inputreader.close(); buffreader.close();                		
            	} catch (Exception e1) {
            		// ignore
            	}
            }
            
        return lines;
    }
	
    /**
     * Reads a raw resource into a list of its lines.
     */
    public static ArrayList<String> readLinesRawText2Array(final Context ctx, int resRawId) {
        InputStream inputStream = ctx.getResources().openRawResource(resRawId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        ArrayList<String> lines = new ArrayList<String>();
        try {
                while ((line = buffreader.readLine()) != null) {
                	// Each line is stored without its terminator; on an IOException the list keeps
                	// the lines read before the failure.
                	lines.add(line);
                }
                inputStream.close(); inputreader.close(); buffreader.close();
                
            } catch (IOException e) {
            	e.printStackTrace();
            	try {
                    inputStream.close(); inputreader.close(); buffreader.close();                		
            	} catch (Exception e1) {
            		// ignore
            	}
            }
            
        return lines;
    }
    
    public static int randomKeyIndex() {
    	Random r = new Random();
    	// The bound is exclusive, so results run from 0 to 1999; a new Random is made on each
    	// call.
    	return r.nextInt(2000);
    }
    
}
