/*
 * Writes each message to logcat at the chosen priority and, while file logging is on, also appends
 * it with a timestamp to one of two text files that rotate at a fixed line count. The five level
 * methods all go through trace, which reads the shared static folder and flag, picks a file by
 * counting lines, appends to it and then rotates if the second file is full. DeleteLog and
 * ExtractLog work on the same two paths, so they do nothing until SetLog has set the folder.
 */
package com.almevel.mcbuildpackage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.almevel.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Trace {
	private static final String TAG = "Trace";
    /**
     * Boxed Boolean read by trace in its file-output check; only SetLog changes it.
     */
    private static Boolean IsLogActivate = false;
    private static String LogFolder;

    private static final String LOG_1_TXT = "log_1.txt";
    private static final String LOG_2_TXT = "log_2.txt";
    /**
     * Line limit per file, counted as newline bytes; log_1.txt takes writes only while it has
     * fewer lines than this.
     */
    private static final int NB_MAX_LINES = 10000;

    /**
     * The logs go to the app's files folder, from which ExtractLog copies them to the external
     * storage root. Until this runs, the getters return null and nothing is written to file.
     */
    public static void SetLog(Context context, Boolean enabled) {
        IsLogActivate = enabled;
        LogFolder = context.getFilesDir().getAbsolutePath();
    }

    public static String GetLogFile1() {
        if (null != LogFolder) {
            return LogFolder + "/" + LOG_1_TXT;
        }
        return null;
    }

    public static String GetLogFile2() {
        if (null != LogFolder) {
            return LogFolder + "/" + LOG_2_TXT;
        }
        return null;
    }
    
    /**
     * Exceptions from trace are printed here instead of reaching the caller; the other level
     * methods do the same.
     */
    public static void e (final String msg) {
    	try {
    		trace("ERROR", msg);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static void w (final String msg) {
    	try {
    		trace("WARNING", msg);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public static void i (final String msg) {
    	try {
    		trace("INFO", msg);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static void d (final String msg) {
    	try {
    		trace("DEBUG", msg);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static void v (final String msg) {
    	try {
    		trace("VERBOSE", msg);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private static void trace (final String level, final String msg) {
    	String logFile1,logFile2,path;
    	// The level string only selects the logcat priority; a level that matches none of the five
    	// names would go to debug.
    	if (level.equalsIgnoreCase("ERROR")) {
    		Log.e(TAG, "Util::trace " + level + "  msg=" +msg );
    	} else if (level.equalsIgnoreCase("WARNING")) {
    		Log.w(TAG, "Util::trace " + level + "  msg=" +msg );
    	} else if (level.equalsIgnoreCase("INFO")) {
    		Log.i(TAG, "Util::trace " + level + "  msg=" +msg );
    	} else if (level.equalsIgnoreCase("DEBUG")) {
    		Log.d(TAG, "Util::trace " + level + "  msg=" +msg );
    	} else if (level.equalsIgnoreCase("VERBOSE")) {
    		Log.v(TAG, "Util::trace " + level + "  msg=" +msg );
    	} else {
    		Log.d(TAG, "Util::trace " + level + "  msg=" +msg );
    	}
    	
    	// File output needs all three conditions; logcat output above happens regardless.
    	if (null != LogFolder && !LogFolder.isEmpty() && IsLogActivate ) {
    		logFile1 = LogFolder + "/" + LOG_1_TXT;
    		logFile2 = LogFolder + "/" + LOG_2_TXT;
            // count rereads the whole file on each message. Example: log_1.txt with 9999 lines
            // gets this message and reaches 10000, so later messages go to log_2.txt.
            if (count(logFile1) < NB_MAX_LINES) {
                path = logFile1;
            } else {
                path = logFile2;
            }
            FileOutputStream out;
            final File f = new File(path);
            try {
            	// kk gives hours 1 to 24, so a message just after midnight is stamped 24 rather
            	// than 00.
            	String curDateTime = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS", Locale.ENGLISH).format(new Date());
                // Append mode adds to the existing file and creates it when missing; the stream is
                // closed in the finally even if write fails.
                out = new FileOutputStream(f, true);
                try {
                    // The trailing newline is what count uses to measure the file, so each message
                    // adds one line unless msg itself contains newlines.
                    out.write((curDateTime+ " "+ level + " " + msg + "\n").getBytes());
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Rotate: when the second file is full, it replaces the first one
            if (count(logFile2) >= NB_MAX_LINES) {
            	// Afterwards log_1.txt holds the 10000 lines just copied, so the next writes go to
            	// log_2.txt again. At most about 20000 lines are kept, and the oldest 10000 are
            	// dropped at each rotation. log_2.txt is kept when the copy fails.
            	Log.d(TAG, "Trace::trace delete 1 =" + new File(logFile1).delete());
                // The delete of log_2.txt runs only after a successful copy.
                if (IOUtils.copyFile(logFile2, logFile1)) {
                    Log.d(TAG, "Trace::trace delete 2 =" + new File(logFile2).delete());
                }
            }
    	}
    }
    
    /**
     * Clears both files without changing the enabled flag, so the next message starts a new
     * log_1.txt.
     */
    public static void DeleteLog() {
    	if (null != LogFolder) {
    		File f = new File(LogFolder + "/" + LOG_1_TXT);
    		if(f.exists()) {
    			Log.d(TAG, "Trace::deleteLog  log_1.txt result = " + f.delete());
    		}
    		f = new File(LogFolder + "/" + LOG_2_TXT);
    		if(f.exists()) {
    			Log.d(TAG, "Trace::deleteLog  log_2.txt result = " + f.delete());
    		}
    	}
    }
    
    /**
     * Copies are made only for files that exist; any exception, including from the storage lookup,
     * is printed and ignored.
     */
    public static void ExtractLog() {
    	try {
    		String secondLog = Environment.getExternalStorageDirectory().getAbsolutePath();
    		if (null != LogFolder) {
    			
    			File f = new File(LogFolder + "/" + LOG_1_TXT);
    			File fd = new File(secondLog + "/" + LOG_1_TXT);
    			if(f.exists()) {
    				IOUtils.copyFile(f, fd);
    				Log.d(TAG, "Trace::extractLog " + f.getAbsolutePath()+ " " + fd.getAbsolutePath());
    			}
    			
    			f = new File(LogFolder + "/" + LOG_2_TXT);
    			fd = new File(secondLog + "/" + LOG_2_TXT);
    			if(f.exists()) {
    				IOUtils.copyFile(f, fd);
    				Log.d(TAG, "Trace::extractLog  " + f.getAbsolutePath() + " " + fd.getAbsolutePath());
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns 0 for a missing file and a partial count if reading fails midway; a final line
     * without a newline is not counted.
     */
    private static int count(String filename){
        InputStream is;
        byte[] c;
        int count = 0;
        try {
            File f = new File(filename);
            if (f.exists()) {
                is = new BufferedInputStream(new FileInputStream(filename));
                c = new byte[1024];
                int read = 0;
                try {
                    while ((read = is.read(c)) != -1) {
                        for (int i = 0; i < read; ++i) {
                            if (c[i] == '\n')
                                ++count;
                        }
                    }
                } finally {
                    is.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }
}
