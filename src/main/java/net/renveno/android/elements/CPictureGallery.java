/*
 * Keeps an ordered list of image paths and shows one at a time in a single full-size ImageView
 * with a black background, scaled with FIT_CENTER. Paths are appended with addPictureDrawable,
 * which also shows the new path when the view is empty. Next, previous and direct selection move a
 * shared position and turn the path at that position into a drawable through the resource manager.
 * clearPictureList empties both the list and the view, so the next add becomes the shown picture
 * again.
 */
package net.renveno.android.elements;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

public class CPictureGallery {
	CResourceManager		m_rmResourcesManager = null;
	List<String> m_drlGalleryList    = null;
	ImageView		 	m_ivDisplayedPicture = null;
	/**
	 * Position in m_drlGalleryList of the picture in the view; it is also 0 when the list is
	 * empty.
	 */
	int				m_iDisplayedPicture  = 0;
    /**
     * Resource-type index passed to every getImageAttributeValue lookup.
     */
    int             m_iIndex             = 0;

    //--------------------------------------------------
    // Constructor.
    //--------------------------------------------------
	public CPictureGallery (Context cContext, CResourceManager rmResourcesManager)
	{
		m_rmResourcesManager = rmResourcesManager;
		m_ivDisplayedPicture = new ImageView (cContext);
		m_drlGalleryList = new LinkedList<String>();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		m_ivDisplayedPicture.setLayoutParams(lp);
		m_ivDisplayedPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		m_ivDisplayedPicture.setBackgroundColor (Color.BLACK);
    }

    //--------------------------------------------------
    // Method for adding a new drawable to the gallery.
    // You should pass the index that belongs to the
    // constant for the IMAGE resource type.
    //--------------------------------------------------
	public void addPictureDrawable (String strDrawablePath, int iIndex)
	{
        // Each call overwrites the stored index, so later navigation looks up every path with the
        // index from the most recent add.
        m_iIndex = iIndex;
		m_drlGalleryList.add (strDrawablePath);
		// Set the first drawable as default
		if (null == m_ivDisplayedPicture.getDrawable())
		{
			// The view has no drawable only before the first add or after clearPictureList, which
			// sets it to null, so the path just added is treated as position 0.
			m_iDisplayedPicture = 0;
			RImage drawable = m_rmResourcesManager.getImageAttributeValue (strDrawablePath, m_iIndex, null, null);
			m_ivDisplayedPicture.setImageDrawable (drawable.getValue());
		}
	}
	
	//--------------------------------------------------
	// Clears the list of pictures shown.
	//--------------------------------------------------
	public void clearPictureList ()
	{
		m_drlGalleryList.clear();
		m_iDisplayedPicture = 0;
		m_ivDisplayedPicture.setImageDrawable (null);
	}
	
	//--------------------------------------------------
	// Shows the next picture.
	//--------------------------------------------------
	public void showNextPicture ()
	{
		// Stops at the last entry: with 3 pictures at position 2, the check 2 < 2 fails and
		// nothing changes; on an empty list size-1 is -1, so the check fails as well.
		if (m_iDisplayedPicture < m_drlGalleryList.size()-1)
		{
			m_iDisplayedPicture++;
			RImage drawable = m_rmResourcesManager.getImageAttributeValue (m_drlGalleryList.get(m_iDisplayedPicture), m_iIndex, null, null);
			m_ivDisplayedPicture.setImageDrawable (drawable.getValue());
		}
	}
	
	//--------------------------------------------------
	// Shows the previous picture.
	//--------------------------------------------------
	public void showPrevPicture ()
	{
		// Stops at the first entry; at position 0 the view is left as it is.
		if (m_iDisplayedPicture > 0)
		{
			m_iDisplayedPicture--;
			RImage drawable = m_rmResourcesManager.getImageAttributeValue (m_drlGalleryList.get(m_iDisplayedPicture), m_iIndex, null, null);
			m_ivDisplayedPicture.setImageDrawable (drawable.getValue());
		}
	}

    //--------------------------------------------------
    // Sets the selected picture to be shown.
    //--------------------------------------------------
	public void setSelectedPicture (int iIndex)
	{
		// iIndex must lie between 0 and size-1, because it is used directly as the list position.
		m_iDisplayedPicture = iIndex;
		RImage drawable = m_rmResourcesManager.getImageAttributeValue (m_drlGalleryList.get(m_iDisplayedPicture), m_iIndex, null, null);
		m_ivDisplayedPicture.setImageDrawable (drawable.getValue());
	}
	
	//--------------------------------------------------
	// Returns the index of the current picture.
	//--------------------------------------------------
	public int getCurrentPictureIndex ()
	{
		return m_iDisplayedPicture;
	}

	//--------------------------------------------------
	// Returns the number of pictures in a gallery
	//--------------------------------------------------
	public int getPicturesNumber()
	{
		return m_drlGalleryList.size();
	}

    //--------------------------------------------------
    // Returns the view to be shown.
    //--------------------------------------------------	
	public ImageView getView ()
	{
		return m_ivDisplayedPicture;
	}
}
