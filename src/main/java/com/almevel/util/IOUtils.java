/*
 * File and stream helpers that read a whole file into bytes or text, write bytes, copy, rename and
 * delete files, and Base64-encode a file. getByteArray, writeByteArrayToFile, copyFile and
 * convertCertificateToBase64EncodedString catch I/O errors and report failure through a null,
 * false or empty return. renameFile, deleteFile and the getFileContents pair pass exceptions to
 * the caller. renameFile calls deleteFile when overwriting, so its retry loop wraps deleteFile's
 * own.
 */
package com.almevel.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IOUtils
{
	public static byte[] getByteArray(String filePath)
	{
		byte[] data = null;
		File sourceFile = new File(filePath);

		FileInputStream fin = null;
		try
		{
			fin = new FileInputStream(sourceFile);
			// The array is sized from the file length and filled by one read call whose returned
			// count is ignored. A missing or unopenable file yields null, and if the read throws,
			// the allocated array is still returned.
			data = new byte[(int) sourceFile.length()];
			fin.read(data);
		}
		catch(FileNotFoundException exc)
		{
			Log.e("IOUtils.java","getByteArray FileNotFoundException: "+exc.getMessage());
		}
		catch(IOException exc)
		{
			Log.e("IOUtils.java","getByteArray IOException: "+exc.getMessage());
		}
		finally
		{
			if(fin!=null){
				try {fin.close();}catch(IOException exc){}
			}
		}
		return data;
	}
	
	public static boolean writeByteArrayToFile(File destFile, byte[] buffer)
	{
	    FileOutputStream fos = null;
	    boolean retval = false;
	    
	    try
	    {
	        // Opening truncates an existing file. Any IOException, including a failed open,
	        // returns false, and the stream is closed in finally either way.
	        fos = new FileOutputStream(destFile.getAbsolutePath());
	        fos.write(buffer);
	        retval = true;
	    }
	    catch(IOException e)
	    {
	        retval = false;
	    }
	    finally
	    {
	        if(fos!=null)try {fos.close();}catch(IOException exc){}
	    }
	    
	    return retval;
	}
	
	/**
	 * Returns true once the whole source is written to the destination. A missing source leaves
	 * the destination as it was.
	 */
	public static boolean copyFile(File source, File destination)
	{
	    try
	    {
	        // Canonical paths resolve forms such as "a/../b" and symbolic links. If they match,
	        // nothing is copied and the method falls through to return false; copying onto itself
	        // would delete the source before reading it.
	        if( source.getCanonicalPath().equals( destination.getCanonicalPath() ) )
	        {
	            Log.w("IOUtils","copyFile: same source and destination");
	        }
	        else
	        {
	            // The source is opened first, so a missing source deletes nothing.
	            InputStream in = new FileInputStream(source);
	            OutputStream out = null;
	            try
	            {
	                //If file exists, delete it
	                destination.delete();
	            
	                //Create directory tree if necessary
	                destination.getParentFile().mkdirs();
	            
	                out = new FileOutputStream(destination);
	     
	                // Copy the bits from input stream to output stream
	                byte[] buf = new byte[1024];
	                int len;
	            
	                // read returns -1 at end of stream, which ends the loop. The fixed 1024-byte
	                // buffer keeps memory use flat whatever the file size.
	                while((len = in.read(buf))>0){
	                    out.write(buf, 0, len);
	                }
	            }
	            finally
	            {
	                // The streams are closed even when the copy throws. The IOException then
	                // reaches the outer catch, and the method returns false.
	                in.close();
	                if (out != null) out.close();
	            }
	            return true;
	        }
	    }
	    catch(FileNotFoundException fnfe)
	    {
	        Log.e("IOUtils","[APPS] Util::copyFile " + fnfe.getMessage());    
	    }
	    catch(IOException ioe)
	    {
	        Log.e("IOUtils","[APPS] Util::copyFile " + ioe.getMessage());
	    }
	    return false;
	}

	/**
	 * Wraps both paths in File objects and delegates, so the same canonical-path check and logging
	 * apply.
	 */
	public static boolean copyFile(String source, String destination)
	{
	    File src = new File(source);
	    File dst = new File(destination);
	    return IOUtils.copyFile(src,dst);
	}

    /**
     * Only thrown exceptions retry. renameTo reports failure by its return value, so a failed
     * rename, or a missing source, ends at once without error. An exception from deleteFile has
     * already been retried ten times there, so the worst case waits about 10 × (10 + 1) = 110
     * seconds before rethrowing.
     */
    public static void renameFile(String src, String dst, boolean overwrite) throws Exception
    {
        // Up to 10 attempts, one second apart
        for(int i=1; true; ++i)
        {
            try
            {
                File source_f = new File(src);
                File dest_f = new File(dst);
                
                if(overwrite && dest_f.exists()){
                    IOUtils.deleteFile(dst);
                }
                
                if(source_f.exists()){
                    source_f.renameTo(dest_f);
                }
                break;
            }
            catch (Exception monexe)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                if (i == 10) {
                    throw monexe;
                }
            }
        }
    }
    
    /**
     * As in renameFile, a false return from delete is not retried; only a thrown exception, such
     * as a SecurityException, is. The tenth failure is rethrown after its one-second sleep.
     */
    public static void deleteFile(String filepath) throws Exception
    {
        // Up to 10 attempts, one second apart
        for (int i = 1; true; ++i)
        {
            try
            {
                File todelete = new File(filepath);
                if (todelete.exists()) {
                    todelete.delete();
                }
                break;
            }
            catch (Exception monexe)
            {
               try
               {
                   Thread.sleep(1000);
               }
               catch (Exception e)
               {
                   e.printStackTrace();
               }
               
               if (i == 10) {
                   throw monexe;
               }
            }
        }
    }
    
    /**
     * The stream opened here is closed by the InputStream overload, including when reading fails.
     */
    public static String getFileContents(File file) throws IOException
    {
        FileInputStream fis = new FileInputStream(file);
        
        return IOUtils.getFileContents(fis);
    }
    
    public static String getFileContents(InputStream fis) throws IOException
    {
        BufferedReader reader;
        boolean done = false;
        StringBuilder contents = new StringBuilder();
        
        // The reader uses the platform default charset, and readLine strips line terminators, so
        // lines are joined with no separator: "a\nb" returns "ab".
        reader = new BufferedReader(new InputStreamReader(fis));
        
        try
        {
            while(!done)
            {
                String line = reader.readLine();
                done = (line == null);
                if(line!=null)
                    contents.append(line);
            }
        }
        finally
        {
            // Closing the reader already closes the wrapped stream, so the caller's stream is
            // closed on return or on error and cannot be reused.
            reader.close();
            fis.close();
        }
        
        return contents.toString();
    }
    
	public static String convertCertificateToBase64EncodedString(final String filePath){
		String result = "";
		
		File sourceFile = new File(filePath);

		// The whole file is buffered in memory before encoding. Base64.DEFAULT wraps the output
		// into lines. A missing file or read error prints the stack trace and returns the empty
		// string.
		try(final InputStream fin = new FileInputStream(sourceFile)) {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final byte[] buf = new byte[65535];
			int temp = 0;
			while((temp = fin.read(buf)) > 0){
				bos.write(buf, 0, temp);
			}
			result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
    
}
