/*
 * Downloads a queue of files over HTTP on a background thread while a progress dialog shows which
 * package is running and how many of its files are done. Callers create packages with
 * addContentPackage, add files, which always go into the most recently added package, and then
 * call startDownloading. The worker thread reports to progressHandler through messages whose arg1
 * selects the action. The handler updates or dismisses the dialog and finally calls the parent's
 * loadingCompleted. The shared status field keeps the first nonzero result from a download or
 * unzip helper and stops all remaining file work.
 */
package net.renveno.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

public class CContentDownloader
{
   public static interface IDownloaderCallback
   {
      public void loadingCompleted();
   };

   protected ProgressDialog m_pdProgressDialog = null;
   protected List<ContentPackage> m_lcpPackagesList = null;
   protected IDownloaderCallback m_cParentCallback = null;
   /**
    * Zero while every download and unzip has succeeded; once a helper returns nonzero the value
    * stays, because the file loop in downloadContent only runs while it is zero.
    */
   protected int m_iDownloadedStatus = 0;
   protected Context m_ctContext = null;
   
   protected boolean m_bIgnoreErrors = false;
   
   private class ContentFile
   {
      String strURLPath;
      String strUser;
      String strPassword;
      boolean bUnzip;
      boolean bStoreInsideApplication;
      String strFolder;
      String strDestFilename;
   };
   
   private class ContentPackage
   {
      String strDisplayTitle;
      String strDisplayMessage;
      List<ContentFile> lcfFileList;
   };

   public CContentDownloader(Context ctContext, IDownloaderCallback callback)
   {
      m_cParentCallback = callback;
      m_ctContext = ctContext;
      
      m_lcpPackagesList = new LinkedList<ContentPackage>();

      // The dialog is shown here, before any package exists, so it appears as soon as the object
      // is built; its title and message are overwritten when the first package starts.
      m_pdProgressDialog = new ProgressDialog(ctContext);
      
      m_pdProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      
      m_pdProgressDialog.setTitle("Test");
      m_pdProgressDialog.setMessage("TestMessage");
      m_pdProgressDialog.setCancelable(false);

      m_pdProgressDialog.show();
   }
   
   public void setIgnoreErrors(boolean bSet)
   {
      m_bIgnoreErrors = bSet;
   }
   
   public void addContentPackage(String strDisplayTitle, String strDisplayMessage)
   {
      ContentPackage cpPackage = new ContentPackage();
      
      cpPackage.strDisplayMessage = strDisplayMessage;
      cpPackage.strDisplayTitle = strDisplayTitle;
      cpPackage.lcfFileList = new LinkedList<CContentDownloader.ContentFile>();
      
      m_lcpPackagesList.add(cpPackage);
   }

   /**
    * Example: addContentPackage("A"), addContentFile(f1), addContentPackage("B"),
    * addContentFile(f2) puts f1 in A and f2 in B. With no package yet, a default one is created
    * first.
    */
   public void addContentFile(String strURLPath, String strUser, String strPassword, String strFolder, String strDestFilename, boolean bUnzip)
   {
      ContentFile cfContentFile = new ContentFile();
      
      cfContentFile.strURLPath = strURLPath;
      cfContentFile.strUser = strUser;
      cfContentFile.strPassword = strPassword;
      cfContentFile.strFolder = strFolder;
      cfContentFile.strDestFilename = strDestFilename;
      cfContentFile.bUnzip = bUnzip;
      cfContentFile.bStoreInsideApplication = false;
      
      if ( m_lcpPackagesList.size() == 0)
         addContentPackage("Please wait...", "Downloading data...");
      
      ContentPackage cpPackage = m_lcpPackagesList.get(m_lcpPackagesList.size()-1);
      
      cpPackage.lcfFileList.add(cfContentFile);
   }
   
   /**
    * Queued like addContentFile, but flagged for the local-application download helper, which
    * receives only the URL and credentials, so folder and destination name stay null.
    */
   public void addLocalContentFile(String strURLPath, String strUser, String strPassword)
   {
      ContentFile cfContentFile = new ContentFile();
      
      cfContentFile.strURLPath = strURLPath;
      cfContentFile.strUser = strUser;
      cfContentFile.strPassword = strPassword;
      cfContentFile.strFolder = null;
      cfContentFile.strDestFilename = null;
      cfContentFile.bUnzip = false;
      cfContentFile.bStoreInsideApplication = true;
      
      if ( m_lcpPackagesList.size() == 0)
         addContentPackage("Please wait...", "Downloading data...");
      
      ContentPackage cpPackage = m_lcpPackagesList.get(m_lcpPackagesList.size()-1);
      
      cpPackage.lcfFileList.add(cfContentFile);
   }
   
   public void startDownloading()
   {
      Thread background = new Thread(new Runnable()
      {
         public void run()
         {
            downloadContent();
         }
      });

      background.start();
   }

   private void downloadContent()
   {
      // The package count is read once, so packages added after startDownloading are not
      // downloaded.
      int iPackages = m_lcpPackagesList.size();
      Message msg;
      
      for ( int iStep = 0; iStep < iPackages; iStep++ )
      {
         ContentPackage cpPackage = m_lcpPackagesList.get(iStep);

         int iPackageFiles = cpPackage.lcfFileList.size();
         
         msg = progressHandler.obtainMessage();
         msg.arg1 = MSG_UPDATE_DIALOG_BOX;
         msg.arg2 = iStep;
         progressHandler.sendMessage(msg);
         
         // After a failure the inner loop is skipped for this and every later package, but each
         // later package still gets its dialog update, and the close message is always sent.
         for ( int jStep = 0; jStep < iPackageFiles && m_iDownloadedStatus == 0; jStep++ )
         {
            ContentFile cfContent = cpPackage.lcfFileList.get(jStep);

            if ( true == cfContent.bStoreInsideApplication )
            {
               m_iDownloadedStatus = CToolbox.downloadHTTPFileToLocalApplication(m_ctContext, cfContent.strURLPath, cfContent.strUser, cfContent.strPassword);
            }
            else
            {
               m_iDownloadedStatus = CToolbox.downloadHTTPFileToSDCard(cfContent.strURLPath, cfContent.strUser, cfContent.strPassword, cfContent.strFolder, cfContent.strDestFilename);
            
               // Unzipping runs only after a successful SD card download, and its result replaces
               // the status.
               if ( true == cfContent.bUnzip && m_iDownloadedStatus == 0 )
                  m_iDownloadedStatus = CToolbox.unzipFile(cfContent.strDestFilename, cfContent.strFolder);
            }
            
            msg = progressHandler.obtainMessage();
            msg.arg1 = MSG_UPDATE_PROGRESS_BAR;
            progressHandler.sendMessage(msg);
         }
      }

      msg = progressHandler.obtainMessage();
      msg.arg1 = MSG_CLOSE_DIALOG;
      progressHandler.sendMessage(msg);
   }
   
   public int getDownloadingStatus()
   {
      return m_iDownloadedStatus;
   }

   /**
    * The Handler is built during construction, so its messages run on the constructing thread's
    * Looper, which must exist there; that is the thread allowed to touch the dialog.
    */
   Handler progressHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         switch ( msg.arg1 )
         {
            case MSG_UPDATE_DIALOG_BOX:
            {
               // arg2 is the package index; progress restarts at zero with the maximum set to that
               // package's file count, so three files give a 0 to 3 bar, and each finished file
               // adds one.
               ContentPackage cpPackage = m_lcpPackagesList.get(msg.arg2);
               m_pdProgressDialog.setTitle(cpPackage.strDisplayTitle);
               m_pdProgressDialog.setMessage(cpPackage.strDisplayMessage);
               m_pdProgressDialog.setProgress(0);
               m_pdProgressDialog.setMax(cpPackage.lcfFileList.size());
            } break;

            case MSG_UPDATE_PROGRESS_BAR:
            {
               m_pdProgressDialog.incrementProgressBy(1);
            } break;
            
            case MSG_CLOSE_DIALOG:
            {
               // The callback also runs after a failure, so the listener reads
               // getDownloadingStatus to tell success (0) from an error.
               m_pdProgressDialog.dismiss();
               if ( m_cParentCallback != null )
                  m_cParentCallback.loadingCompleted();
            } break;
         }
      }
   };
   
   static final int MSG_UPDATE_DIALOG_BOX = 1;
   static final int MSG_UPDATE_PROGRESS_BAR = 2;
   static final int MSG_CLOSE_DIALOG = 3;
};
