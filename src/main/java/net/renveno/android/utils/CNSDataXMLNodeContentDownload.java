/*
 * Walks a dom4j element tree whose leaf elements hold file URLs and, for each leaf whose extension
 * was registered, checks whether the file is already stored. SD card files are looked up under a
 * name built from the URL's hash code, others in local application data under the URL itself. The
 * same matching serves three walks: queueing missing files into a single-package
 * CContentDownloader and starting it, reporting whether any file is missing, and summing the
 * filesize attributes of missing files. Extensions must be registered with
 * addDownloadFileExtension before any walk, since an empty list matches nothing.
 */
package net.renveno.android.utils;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.Element;

public class CNSDataXMLNodeContentDownload
{
   /**
    * Parallel to m_bStoreOnSDCardExtensions: index i of both lists describes one registered
    * extension.
    */
   protected List<String> m_nsmaDownloadExtensions = null;
   protected List<Boolean> m_bStoreOnSDCardExtensions = null;
   protected CContentDownloader m_nsdmDownloadManager;
   protected Context m_ctContext = null;
   protected CContentDownloader.IDownloaderCallback m_cParentCallback = null;
   protected String m_nsstrSDCardFolder = null;
   protected String m_nsstrUser = null;
   protected String m_nsstrPassword = null;
   /**
    * Running total for getSizeOfNewContentWithXMLNode, reset at the start of each call.
    */
   protected long m_lContentSize = 0;
   
   public CNSDataXMLNodeContentDownload(Context ctContext, CContentDownloader.IDownloaderCallback callback, String nsstrSDCardFolder)
   {
      m_ctContext = ctContext;
      m_cParentCallback = callback;
      m_nsmaDownloadExtensions = new LinkedList<String>();
      m_bStoreOnSDCardExtensions = new LinkedList<Boolean>();
      m_nsstrSDCardFolder = nsstrSDCardFolder;
   }
   
   // Method for allowing file extension for downloading
   public void addDownloadFileExtension(String nsstrExtension, boolean bStoreOnSDCard)
   {
      // Both lists grow together so an extension and its storage flag keep one index; the matching
      // loops don't stop at the first hit, so registering an extension twice makes each matching
      // leaf count twice.
      m_nsmaDownloadExtensions.add(nsstrExtension);
      m_bStoreOnSDCardExtensions.add(new Boolean(bStoreOnSDCard));
   }
   
   /**
    * User and password are kept in fields for the recursive walk to pass on with each queued file.
    * All files land in the one "Information" package because addContentFile appends to the last
    * package. With nothing missing the package stays empty, yet the worker still closes the dialog
    * and calls the callback.
    */
   public void downloadAllContentFromXMLNode(Element cxmlNode, String nsstrUser, String nsstrPassword)
   {
      m_nsstrUser = nsstrUser;
      m_nsstrPassword = nsstrPassword;

      m_nsdmDownloadManager = new CContentDownloader(m_ctContext, m_cParentCallback);

      m_nsdmDownloadManager.addContentPackage("Information", "Download Content");
      
      parseAndQueueAssetsWithXMLNode(cxmlNode);
      
      m_nsdmDownloadManager.startDownloading();
   }

   // Recursive helper queueing every leaf file that is not stored yet
   void parseAndQueueAssetsWithXMLNode(Element cxmlNode)
   {
      if (cxmlNode != null)
      {
         @SuppressWarnings("unchecked")
         List<Element> nsaXmlNodeChildren = cxmlNode.elements();
         
         for (int iStep = 0 ; iStep < nsaXmlNodeChildren.size(); iStep++)
         {
            parseAndQueueAssetsWithXMLNode(nsaXmlNodeChildren.get(iStep));
         }
         
         // Unlike the other two walks, this one tests the node itself, so a root with no child
         // elements is treated as a file too.
         if ( nsaXmlNodeChildren.size() == 0 )
         {  
            String strValue = cxmlNode.getText();
            
            // Matching uses a case-sensitive equals, so "PNG" does not match a registered "png";
            // text without a dot gives an empty extension.
            String strExtension = FilenameUtils.getExtension(strValue);
            
            int jStep = 0;
            
            for ( ; jStep < m_nsmaDownloadExtensions.size(); jStep++)
            {
               if ( strExtension.equals(m_nsmaDownloadExtensions.get(jStep)) )
               {
                  // If we have to store on SDCard check if file exists
                  if ( true == m_bStoreOnSDCardExtensions.get(jStep) )
                  {
                     // The SD card name is the text's String hash code plus the extension, e.g. a
                     // hash code of -42 with "png" gives "-42.png"; the same name is used to test
                     // existence and as the download target.
                     if ( !CToolbox.fileExistsOnSDCard(m_nsstrSDCardFolder, Integer.toString(strValue.hashCode()) + "." +
                           m_nsmaDownloadExtensions.get(jStep)) )
                     {
                        m_nsdmDownloadManager.addContentFile(strValue, m_nsstrUser, m_nsstrPassword, m_nsstrSDCardFolder, 
                           Integer.toString(strValue.hashCode()) + "." + m_nsmaDownloadExtensions.get(jStep), false);
                     }
                  }
                  else // Otherwise check if it exists with local application data
                  {
                     if ( !CToolbox.fileExistsOnLocalApplication(m_ctContext, strValue) )
                        m_nsdmDownloadManager.addLocalContentFile(strValue, m_nsstrUser, m_nsstrPassword);
                  }
               }
            }
         }
      }
   }

   // Method to check if any content is available for downloading
   public boolean isNewContentAvailableWithXMLNode(Element cxmlNode)
   {
      // Cleared first because the helper only ever sets it to true.
      m_bContentIsAvailable = false;
      
      checkContentDownloadIsAvailableWithXMLNode(cxmlNode);
      
      return m_bContentIsAvailable;
   }

   // Recursive helper for isNewContentAvailableWithXMLNode
   void checkContentDownloadIsAvailableWithXMLNode(Element cxmlNode)
   {
      if (cxmlNode != null)
      {
         @SuppressWarnings("unchecked")
         List<Element> nsaXmlNodeChildren = cxmlNode.elements();
         
         for (int iStep = 0 ; iStep < nsaXmlNodeChildren.size(); iStep++)
         {
            Element child = nsaXmlNodeChildren.get(iStep);
            
            // Only children are tested, so the element passed in is never itself treated as a
            // file, even when it has no child elements.
            if ( child.elements().size() > 0 )
            {
               checkContentDownloadIsAvailableWithXMLNode(child);
            }
            else
            {  
               String strValue = child.getText();
               
               String strExtension = FilenameUtils.getExtension(strValue);
               
               int jStep = 0;
               
               for ( ; jStep < m_nsmaDownloadExtensions.size(); jStep++)
               {
                  if ( strExtension.equals(m_nsmaDownloadExtensions.get(jStep)) )
                  {
                     // If we have to store on SDCard check if file exists
                     if ( true == m_bStoreOnSDCardExtensions.get(jStep) )
                     {
                        if ( !CToolbox.fileExistsOnSDCard(m_nsstrSDCardFolder, Integer.toString(strValue.hashCode()) + "." +
                              m_nsmaDownloadExtensions.get(jStep)) )
                        {
                           m_bContentIsAvailable = true;
                        }
                     }
                     else // Otherwise check if it exists with local application data
                     {
                        if ( !CToolbox.fileExistsOnLocalApplication(m_ctContext, strValue) )
                           m_bContentIsAvailable = true;
                     }
                  }
               }
            }
         }
      }
   }

   // Sum of the "filesize" attributes of all files not stored yet
   public long getSizeOfNewContentWithXMLNode(Element cxmlNode)
   {
      // Reset first because the helper only adds to the total.
      m_lContentSize = 0;
      
      recursiveGetSizeOfNewContentWithXMLNode(cxmlNode);
      
      return m_lContentSize;
   }
   
   void recursiveGetSizeOfNewContentWithXMLNode(Element cxmlNode)
   {
      if (cxmlNode != null)
      {
         @SuppressWarnings("unchecked")
         List<Element> nsaXmlNodeChildren = cxmlNode.elements();
         
         for (int iStep = 0 ; iStep < nsaXmlNodeChildren.size(); iStep++)
         {
            Element child = nsaXmlNodeChildren.get(iStep);
            
            if ( child.elements().size() > 0 )
            {
               recursiveGetSizeOfNewContentWithXMLNode(child);
            }
            else
            {  
               String strValue = child.getText();
               
               String strExtension = FilenameUtils.getExtension(strValue);
               
               int jStep = 0;
               
               for ( ; jStep < m_nsmaDownloadExtensions.size(); jStep++)
               {
                  if ( strExtension.equals(m_nsmaDownloadExtensions.get(jStep)) )
                  {
                     // If we have to store on SDCard check if file exists
                     if ( true == m_bStoreOnSDCardExtensions.get(jStep) )
                     {
                        if ( !CToolbox.fileExistsOnSDCard(m_nsstrSDCardFolder, Integer.toString(strValue.hashCode()) + "." +
                              m_nsmaDownloadExtensions.get(jStep)) )
                        {
                           // Example: two missing files with filesize "1000" and "250" give 1250.
                           // A missing matching leaf without this attribute passes null to
                           // Long.parseLong, whose NumberFormatException is not caught here.
                           String strFileSize = child.attributeValue("filesize");
                           
                           m_lContentSize += Long.parseLong(strFileSize);
                        }
                     }
                     else // Otherwise check if it exists with local application data
                     {
                        if ( !CToolbox.fileExistsOnLocalApplication(m_ctContext, strValue) )
                        {
                           String strFileSize = child.attributeValue("filesize");
                           
                           m_lContentSize += Long.parseLong(strFileSize);
                        }
                     }
                  }
               }
            }
         }
      }
   }
   
   /**
    * Result of isNewContentAvailableWithXMLNode, written by its recursive helper.
    */
   protected boolean m_bContentIsAvailable; 
};
