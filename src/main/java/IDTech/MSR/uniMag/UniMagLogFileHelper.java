/*
 * Appends timestamped lines to a log file in a directory given at construction. The constructor
 * stores the directory, then initialize fixes the file name from the current time. Each WriteLog
 * call opens that file, appends one line and closes it, reporting failures to the Android log
 * instead of throwing.
 */
package IDTech.MSR.uniMag;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class UniMagLogFileHelper {
    private String mLogFilename = null;
    private String mSaveLogFilePath = null;
    private static final String TAG="IDT";

    UniMagLogFileHelper(String path){
        mSaveLogFilePath=path;
        initialize();
    }

    /**
     * The name has no month or year and no zero padding, so day 5 at 14:03:09 gives
     * Log_5_14_3_9.txt; calling again within the same second keeps the same file.
     */
    public void initialize(){
        Calendar nowTime = Calendar.getInstance();
        int nDay = nowTime.get(Calendar.DAY_OF_MONTH);
        int nHour = nowTime.get(Calendar.HOUR_OF_DAY);
        int nMinute = nowTime.get(Calendar.MINUTE);
        int nSecond = nowTime.get(Calendar.SECOND);
        String str = String.format("Log_%d_%d_%d_%d.txt", nDay, nHour, nMinute, nSecond);
        mLogFilename=mSaveLogFilePath+File.separator+str;
    }

    public void WriteLog(String message)
    {
        Calendar nowTime = Calendar.getInstance();
        int nDay = nowTime.get(Calendar.DAY_OF_MONTH);
        int nHour = nowTime.get(Calendar.HOUR_OF_DAY);
        int nMinute = nowTime.get(Calendar.MINUTE);
        int nSecond = nowTime.get(Calendar.SECOND);
        String timestamp = String.format("T_%d_%d_%d_%d:", nDay, nHour, nMinute, nSecond);

        RandomAccessFile file = null;
        try {
            // Append the timestamped line to the end of the log file
            file = new RandomAccessFile(mLogFilename, "rw");
            // Seeking to the current length makes rw mode append instead of overwriting from
            // offset zero.
            file.seek(file.length());
            file.writeBytes(timestamp + message + "\r\n");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Problem opening log file.", e);
        } catch (IOException e) {
            Log.e(TAG, "Problem writing to log file.", e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ex) {
                    Log.e(TAG, "Problem closing log file.", ex);
                }
            }
        }
    }
}
