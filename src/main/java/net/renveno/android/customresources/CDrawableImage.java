package net.renveno.android.customresources;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds a normal and a pressed drawable. Each is loaded either from the app's assets or from a URL
 * through a private file cache.
 */
public class CDrawableImage {
    Drawable m_dwNormal;
    Drawable m_dwPressed;
    Context m_mainContext;

    //----------------------------------------
    // Constructor.
    //----------------------------------------
    public CDrawableImage(Context mainContext)
    {
        m_mainContext = mainContext;
    }

    //----------------------------------------
    // Sets the pressed drawable from online/bundle
    // bOnlineResource - specifies whether the image resource is an
    // online one or a bundle.
    //----------------------------------------
    public void setPressedDrawable (String strURL, boolean bOnlineResource)
    {
        // A failed load leaves the field null, so callers of either getter must be ready for null.
        if (true == bOnlineResource)
            m_dwPressed = loadDrawableFromURL(strURL);
        else
            m_dwPressed = loadDrawableFromBundle(strURL);
    }

    //----------------------------------------
    // Sets the normal drawable from online/bundle
    // bOnlineResource - specifies whether the image resource is an
    // online one or a bundle.
    //----------------------------------------
    public void setNormalDrawable (String strURL, boolean bOnlineResource)
    {
        if (true == bOnlineResource)
            m_dwNormal = loadDrawableFromURL(strURL);
        else
            m_dwNormal = loadDrawableFromBundle(strURL);
    }

    //----------------------------------------
    // Loads an drawable from bundle.
    //----------------------------------------
    private Drawable loadDrawableFromBundle (String strURL)
    {
        // First try to load the image from the bundle
        Drawable temp = null;
        // The path is relative to the assets folder. A missing asset throws IOException, which is
        // swallowed, so the result is then null.
        AssetManager assetManager = m_mainContext.getAssets();
        try
        {
            temp = Drawable.createFromStream(assetManager.open(strURL), "src");
        }
        catch (IOException e)
        { }
        return temp;
    }

    //----------------------------------------
    // Loads an Drawable from cache or online.
    //----------------------------------------
    private Drawable loadDrawableFromURL (String strURL)
    {
        // Otherwise - create an image from the specified URL
        return createWebImage (strURL);
    }

    //----------------------------------------
    // Returns the normal Drawable image.
    //----------------------------------------
    public Drawable getNormalDrawable ()
    {
        return m_dwNormal;
    }

    //----------------------------------------
    // Returns the pressed Drawable image.
    //----------------------------------------
    public Drawable getPressedDrawable ()
    {
        return m_dwPressed;
    }

    //----------------------------------------
    // Creates a Drawable from the online resources and caches it.
    //----------------------------------------
    private Drawable createWebImage (String strURL)
    {
        boolean bImageLoaded = false;
        FileInputStream fisInputfile = null;
        Drawable dDrawable = null;
        // The cache file name is the decimal hash of the URL, and it may start with '-' when the
        // hash is negative. URLs with equal hashes share one cache file.
        String strCachedImage = Integer.toString(strURL.hashCode());
        // See if our buffered file is not available
        try
        {
            // When nothing has been cached yet, this throws FileNotFoundException, an IOException,
            // so control falls through to the download.
            fisInputfile = m_mainContext.openFileInput (strCachedImage);
            dDrawable = Drawable.createFromStream(fisInputfile, "src");
            // A cached file that exists but does not decode also leaves bImageLoaded false, so the
            // image is downloaded again and the file is overwritten.
            if (dDrawable != null)
                bImageLoaded = true;
            fisInputfile.close();
        }
        catch (IOException e)
        {
        }
        try
        {
            if (false == bImageLoaded)
            {
                // If not already loaded or buffered - create one and load it on the device.
                byte[] buffer=new byte[1024];
                // MODE_PRIVATE truncates any existing file under this name before the download
                // starts.
                FileOutputStream fisOutFile = m_mainContext.openFileOutput (strCachedImage, Context.MODE_PRIVATE);
                InputStream is = null;
                try
                {
                    is = (InputStream) this.fetch(strURL);
                    int iSize = 0;
                    while ((iSize=is.read(buffer))>=0)
                    {
                        fisOutFile.write(buffer, 0, iSize);
                    }
                    fisOutFile.close();
                    // Create an Drawable and read it
                    try
                    {
                        // Decoding from the written file keeps the first call and later cache hits
                        // on the same bytes.
                        fisInputfile = m_mainContext.openFileInput (strCachedImage);
                        dDrawable = Drawable.createFromStream(fisInputfile, "src");
                        fisInputfile.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                catch (MalformedURLException e)
                {
                }
                catch (IOException e)
                {
                }
                finally
                {
                    fisOutFile.close();
                    if (is != null)
                        is.close();
                }
            }
        }
        catch (Exception ex)
        {
        }
        // Null when neither the cache nor the download gives a decodable image.
        return dDrawable;
    }

    //----------------------------------------
    // Reads an object from a given URL.
    //----------------------------------------
    public Object    fetch(String address) throws MalformedURLException,IOException
    {
        URL url = new URL(address);
        return url.getContent();
    }
}
