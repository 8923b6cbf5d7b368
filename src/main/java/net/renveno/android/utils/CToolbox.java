/*
 * Static helpers that download files over HTTP or copy a stream into a folder under external
 * storage or into the app's private files, check whether such files exist, and extract zip
 * archives. The HTTP methods parse the URL, open its content as a stream and hand it to a
 * byte-copy loop, and the credential variants first install an authenticator. Extraction walks
 * each zip entry, resolves its path inside the output folder and copies it in chunks. The download
 * and unzip methods report failures as the int codes declared at the top, not as exceptions.
 */
package net.renveno.android.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CToolbox 
{
	
	/**
	 * Result codes returned by the download and unzip methods; ERROR_NONE (0) means success.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_CREATING_FILE = 1;
	public static final int ERROR_DOWNLOADING = 2;
	public static final int ERROR_UNABLE_TO_WRITE_TO_SD = 3;
	public static final int ERROR_PATH_NOT_AVAILABLE = 4;
	public static final int ERROR_EXTRACTING_ZIP_FILE = 5;
	
	/**
	 * True only when external storage exists, is writable and holds the file. strFolder is
	 * appended directly to the storage path, so it must start with a separator: "/maps" and
	 * "a.zip" give <storage>/maps/a.zip. A read-only card yields false even if the file is there.
	 */
	public static boolean fileExistsOnSDCard(String strFolder, String strDestFilename)
	{
		boolean bReturnVal = false;
		
	    File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
		if(true == sdDir.exists() &&
		   true == sdDir.canWrite())
		{
			File file = new File(sdDir.getAbsolutePath() + strFolder + "/" + strDestFilename);
			if(null != file)
			{
				if(true == file.exists())
				{
					bReturnVal = true;
				}
			}
		}
		
		return bReturnVal;
	}
	
	/**
	 * Answers every credential request with the same user and password; the password must be
	 * non-null, since toCharArray is called whenever a server asks.
	 */
	static class MyAuthenticator extends Authenticator 
	{
	    private String  m_strUsername;
	    private String  m_strPassword;
	  
	    public MyAuthenticator(String user, String pass) 
	    {
	        m_strUsername = user;
	        m_strPassword = pass;
	    }
	    
	    protected PasswordAuthentication getPasswordAuthentication() 
	    {
	        return new PasswordAuthentication(m_strUsername, m_strPassword.toCharArray());
	    }
	}

	
	public static int downloadHTTPFileToSDCard(String strURLPath,
											   String strUser, String strPassword,
											   String strFolder, String strDestFilename)
	{
		// Authenticator.setDefault is JVM-wide, so these credentials stay installed for every
		// later URL connection in the process.
		Authenticator.setDefault(new MyAuthenticator(strUser, strPassword));
		
		return downloadHTTPFileToSDCard(strURLPath, strFolder, strDestFilename) ;
	}
	
	
	public static int downloadInputStreamFileToSDCard(InputStream isStream, String strFolder, String strDestFilename)
	{
		int iErrorCode = ERROR_NONE;
		
	   //CHECK IF THE SD CARD IS AVAILABLE AND WRITABLE
	    File file;
	    byte[] buffer;

	    File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
		if(true == sdDir.exists() &&
		   true == sdDir.canWrite())
		{
			// The folder and any missing parents are created; a SecurityException returns at once,
			// while a plain mkdirs failure is caught by the exists/canWrite check below.
			File testDir = new File(sdDir.getAbsolutePath() + strFolder);
			try 
			{
				testDir.mkdirs();
			}
			catch(SecurityException se)
			{
				return ERROR_PATH_NOT_AVAILABLE;
			}
			
			if(true == testDir.exists() &&
			   true == testDir.canWrite())
			{
				file = new File(testDir.getAbsolutePath() + "/" + strDestFilename);
				try 
				{
					// createNewFile returns false without error for an existing file, which the
					// FileOutputStream then truncates. If it throws, the copy still runs when the
					// file is writable, and ERROR_CREATING_FILE is returned unless the copy also
					// fails.
					file.createNewFile();
				} 
				catch (IOException e) 
				{
					Log.e("", "CToolbox: Error creating file", e);
					iErrorCode = ERROR_CREATING_FILE;
				}
				
				if(true == file.exists() &&
				   true == file.canWrite())
				{
					buffer = new byte[4096];
					FileOutputStream fisOutFile;
					try 
					{
						fisOutFile = new FileOutputStream(file);
						
						int iSize;
						// read returns -1 only at end of stream; the caller's stream is read to
						// the end but not closed here.
						while(( iSize = isStream.read( buffer ) ) >= 0 )
	                    {
							fisOutFile.write(buffer, 0, iSize);
	                    }
						fisOutFile.close();
					}
					catch (IOException e) 
					{
						Log.d("", "CToolbox: Error downloading");
						iErrorCode = ERROR_DOWNLOADING;
					}
				}
				else
				{
					Log.e("", "CToolbox: ERROR, unable to write to /sdcard/test_folder");
					iErrorCode = ERROR_UNABLE_TO_WRITE_TO_SD;
				}
			}
			else
			{
				Log.e("", "CToolbox: ERROR, path not available: " + testDir);
				iErrorCode = ERROR_PATH_NOT_AVAILABLE;
			}
		}
		else
		{
			iErrorCode = ERROR_UNABLE_TO_WRITE_TO_SD;
		}

		return iErrorCode;
	}
	
	/**
	 * 
	 * @param strURLPath - URL of the file to download
	 * @param strFolder - folder on the SD card, relative to its root
	 * @param strDestFilename - name of the file to create
	 * @return one of the ERROR_ codes
	 */
	public static int downloadHTTPFileToSDCard(String strURLPath, String strFolder, String strDestFilename)
	{
		int iErrorCode = ERROR_NONE;
		
		try 
		{
			//DOWNLOAD THE FILE AND SAVE IT TO THE SD CARD
			URL url = new URL(strURLPath.replace(" ", "%20"));
	        // Only spaces are escaped ("my file.zip" becomes "my%20file.zip"). A malformed URL
	        // lands in the IOException catch, as MalformedURLException is a subclass.
	        InputStream is = (InputStream)url.getContent();
	        iErrorCode = downloadInputStreamFileToSDCard(is, strFolder, strDestFilename);
		}
		catch (IOException e) 
		{
			Log.d("", "CToolbox: Error downloading");
			iErrorCode = ERROR_DOWNLOADING;
		}
	
		return iErrorCode;
	}
	

	/**
	 * Looks for the name the private-file download uses: the decimal String.hashCode of the URL,
	 * so "a" maps to "97" and negative hashes keep their minus sign. URLs with equal hashes share
	 * one file.
	 */
	public static boolean fileExistsOnLocalApplication(Context ctContext, String strURLPath)
	{
		boolean bFileExists = false;
		
		//CHECK IF THE FILE ALREADY EXISTS
		String strCachedImageName = Integer.toString(strURLPath.hashCode());
		
		File file = ctContext.getFileStreamPath(strCachedImageName);
	    if(file.exists() == true)
	    {
	    	bFileExists = true;
	    }
		
	    return bFileExists;
	}
	
	/**
	 * Streams the URL into a private file named by its hash, overwriting any earlier copy; returns
	 * ERROR_NONE or ERROR_DOWNLOADING.
	 */
	public static int downloadHTTPFileToLocalApplication(Context ctContext, String strURLPath, String strUser, String strPassword)
	{
		int iErrorCode = ERROR_NONE;
		Authenticator.setDefault(new MyAuthenticator(strUser, strPassword));

		try 
		{	    		
		   //DOWNLOAD THE FILE AND SAVE IT TO THE APPLICATION'S FILES
		    byte[] buffer = new byte[1024];
			String strCachedImageName = Integer.toString(strURLPath.hashCode());	
			// The file is opened, truncating any earlier copy, before the URL is parsed. A failed
			// download therefore deletes the partial or empty file, so that
			// fileExistsOnLocalApplication does not report it. MODE_PRIVATE keeps it to this app.
			FileOutputStream fisOutFile = ctContext.openFileOutput(strCachedImageName, Context.MODE_PRIVATE);

			try
			{
				URL url = new URL(strURLPath.replace(" ", "%20"));
			    InputStream is = (InputStream)url.getContent();
		        int iSize;
		        while(( iSize = is.read( buffer ) ) >= 0 )
		        {						        	
		        	fisOutFile.write(buffer, 0, iSize);
		        }
		        fisOutFile.close();
			}
			catch(MalformedURLException e)
			{
				System.out.print(e.getMessage());
				ctContext.deleteFile(strCachedImageName);
				return ERROR_DOWNLOADING;
			}
			catch (IOException e) 
			{
				Log.d("", "CToolbox: Error downloading");
				ctContext.deleteFile(strCachedImageName);
				return ERROR_DOWNLOADING;
			}
		    
			//REOPEN THE CACHED FILE TO CHECK IT CAN BE READ
			FileInputStream fisInputfile;
			try 
			{
				// Only confirms the file reopens; its IOException is swallowed, so the result is
				// unaffected.
				fisInputfile = ctContext.openFileInput(strCachedImageName);
				fisInputfile.close();
			} 
			catch (IOException e1)
			{}
		}
		catch (Exception e) 
		{
			Log.d("", "CToolbox: Error downloading");
			iErrorCode = ERROR_DOWNLOADING;
		}
		
		return iErrorCode;
	}
	
	/**
	 * This method unzips a file on the SD Card
	 * @param strZipFilePath - the file to unzip, relative to outputDir
	 * @param outputDir - the directory to unzip the file to
	 * @return one of the ERROR_ codes
	 */
	public static int unzipFile(String strZipFilePath, String outputDir)
	{
		ZipFile zipfile = null;
	    int iErrorCode = ERROR_NONE;
	    
	    //CHECK IF THE SD CARD IS AVAILABLE AND WRITABLE
	    File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
		if(true == sdDir.exists() &&
		   true == sdDir.canWrite())
		{
			// Unlike the downloads, this does not create the folder; it must already exist and be
			// writable.
			File testDir = new File(sdDir.getAbsolutePath() + outputDir);

			if(true == testDir.exists() &&
			   true == testDir.canWrite())
			{
				File outputFile = new File(testDir.getAbsolutePath() + "/" + strZipFilePath);
				
				try 
				{
					zipfile = new ZipFile(outputFile);
					// The first exception from any entry, including createDir's RuntimeException
					// or a rejected path, ends the loop, leaves earlier entries on disk and yields
					// ERROR_EXTRACTING_ZIP_FILE.
					for (Enumeration e = zipfile.entries(); e.hasMoreElements();) 
					{
						ZipEntry entry = (ZipEntry) e.nextElement();
						unzipEntry(zipfile, entry, sdDir.getAbsolutePath() + outputDir);
					}
	
				} 
				catch (Exception e) 
				{
					Log.e("", "Error while extracting file " + outputFile);
					
					iErrorCode = ERROR_EXTRACTING_ZIP_FILE;
				}
			}
			else
			{
				iErrorCode = ERROR_PATH_NOT_AVAILABLE;
			}
		}
		else
		{
			iErrorCode = ERROR_UNABLE_TO_WRITE_TO_SD;
		}
		
		return iErrorCode;
	}
	
	/**
	 * Copies in 4 KB chunks and returns the byte total, which wraps negative past
	 * Integer.MAX_VALUE. Thread.interrupted clears the flag before InterruptedException is thrown.
	 */
	public static int copy(InputStream input, OutputStream output) throws InterruptedException, IOException 
	{
		byte[] buffer = new byte[1024 * 4];
		int count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) 
		{
			output.write(buffer, 0, n);
			count += n;
			if (Thread.interrupted()) 
			{
				throw new InterruptedException();
			}
		}
		return count;
	}

	private static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException 
	{

		// Parents of file entries are created separately, because an archive need not list
		// directory entries.
		if (entry.isDirectory()) 
		{
			createDir(resolveEntryFile(outputDir, entry.getName()));
			return;
		}

		File outputFile = resolveEntryFile(outputDir, entry.getName());
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

		// An interrupted copy returns normally with a partial file, and with the flag cleared
		// unzipFile continues to the next entry; finally closes both streams on every path.
		try {
			copy(inputStream, outputStream);
		} catch (InterruptedException e) {

			return;
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. With base /sdcard/out,
	 * "../x" becomes /sdcard/x and is rejected; the appended separator stops /sdcard/outer/x
	 * passing a prefix test against /sdcard/out.
	 */
	private static File resolveEntryFile(String outputDir, String strEntryName) throws IOException
	{
		File baseDir = new File(outputDir).getCanonicalFile();
		File entryFile = new File(baseDir, strEntryName).getCanonicalFile();
		String strBasePath = baseDir.getPath();
		if (!strBasePath.endsWith(File.separator))
		{
			strBasePath = strBasePath + File.separator;
		}
		if (!entryFile.equals(baseDir) && !entryFile.getPath().startsWith(strBasePath))
		{
			throw new IOException("Zip entry outside of target dir: " + strEntryName);
		}
		return entryFile;
	}

	/**
	 * mkdirs returns false when the directory already exists, so isDirectory separates that case
	 * from a real failure.
	 */
	private static void createDir(File dir) 
	{
		if (!dir.mkdirs() && !dir.isDirectory())
		{
			throw new RuntimeException("Can not create dir " + dir);
		}
	}
	
	
}
