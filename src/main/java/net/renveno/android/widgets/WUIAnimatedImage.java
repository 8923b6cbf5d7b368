package net.renveno.android.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUIAnimatedImage extends WUIImage
{
	/**
	 * Overlay view that shows the previous frame while it fades out.
	 */
	protected WUIImage.CustomImageView m_uivViewFadeOut = null;

	
	/**
	 * The name of the resources to load
	 */
	protected String m_strFramesResourcesPath = null;
	
	/**
	 * A list of animations to load
	 */
	protected List <CAnimationSequence> m_casAnimations = new LinkedList <CAnimationSequence> ();


	/**
	 * The current running animation frame
	 */
	protected CAnimationFrame m_cafCurrentFrame = null;

	/**
	 * The timer for internal use
	 */
	protected CountDownTimer m_ctTimer = null;

	/**
	 * Current running sequence index
	 */
	protected int m_iCurrentSequence = 0;

	/**
	 * Current running frame index
	 */
	protected int m_iCurrentFrame = 0;
	
	/**
	 * This initialises the object
	 * @param cxmlNode The XMLNode where the declaration is placed
	 * 
	 * Example:
	 * <WUIAnimatedImage frames="[@Missa%d]"
	 *    animationSequence1="1,10;2,10;3,10" />
	 * 
	 * A sequence of frames is build in the following order: list of resource_index, delay_between_frames
	 *
	 */
	@Override
	public Object initWithXMLNode (Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		//Calls the parent initialisation
		super.initWithXMLNode (cxmlNode, rmResourcesManager, iIndex, ccCore);

		//Creates the fade out ImageView
		m_uivViewFadeOut = new WUIImage.CustomImageView (ccCore.getMainContext());
		
		//Loads the properties of the animation frames
	    m_uivViewFadeOut.setLayoutParams (HWidget.parseRelativeLayoutParams (cxmlNode, ccCore, m_iwParentWidget));
		m_uivViewFadeOut.setScaleType (ImageView.ScaleType.FIT_XY);

		//Checks for the animation sequence attributes, and parses them
		int iAnimationSequence = 0;
		boolean bSequenceIsOver = false;
		// Sequences are numbered from 1 and must be contiguous; the first missing or empty number
		// stops the scan. Attribute animationSequenceN is stored at index N-1.
		while (bSequenceIsOver == false)
		{
			iAnimationSequence++;
			
			String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute (String.format ("animationSequence%d", iAnimationSequence), cxmlNode);
			if ((strAttribute != null) && (strAttribute.length () > 0))
			{
				//Loads a new animation sequence
				setAnimatedSequence (iAnimationSequence - 1, strAttribute);
			}
			else
			{
				//End of the sequence of animations, exits the loop
				bSequenceIsOver = true;
			}
		}
		
		//Initialise animation resources for animating
		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute ("frames", cxmlNode);
		if (strAttribute != null)
			setAnimatedFrames (strAttribute);
		
		//Plays the first frames in the list of animations
		playSequence (0);

		return this;
	}


	/**
	 * Parses a list of frame index and delay pairs into the sequence at the given index
	 */
	public void setAnimatedSequence (int iSequenceIndex, String strSequenceInfo)
	{
	    // Parse into sequence frames
	    String strFormatedSequence = m_rmResourcesManager.getStrAttributeValue (strSequenceInfo, "", 0);
	    
		CAnimationSequence casSequence = null;
		if (m_casAnimations.size () > iSequenceIndex)
			casSequence = m_casAnimations.get (iSequenceIndex);

		if (casSequence != null)
		{
			//Resets this sequence
			casSequence.clear ();
		}
		else
		{
			//Creates a new sequence
			casSequence = new CAnimationSequence ();
			// Appends at the end whatever the index, so new sequences must be added with
			// consecutive indexes, as the loop in initWithXMLNode does.
			m_casAnimations.add (casSequence);
		}
		
	    // Expected format is "index,delay;index,delay", with spaces allowed around separators. For
	    // example, "1,10;2,10" gives two frames, 1 and 2, each held 10 ms. An item without both
	    // integers throws.
	    List <String> items = Arrays.asList (strFormatedSequence.split ("\\s*;\\s*"));

	    for (int iStep = 0; iStep < items.size (); iStep++)
	    {
	        List <String> values = Arrays.asList (items.get (iStep).split ("\\s*,\\s*"));
	        
			CAnimationFrame cafFrame = new CAnimationFrame ();
			cafFrame.iFrameIndex = Integer.parseInt (values.get (0));
			cafFrame.iFrameDelay = Integer.parseInt (values.get (1));
			casSequence.addFrame (cafFrame);
	    }
	}

	
	/**
	 * Assigns a valid name of the resource to load in the form of a string element format
	 */
	public void setAnimatedFrames (String strFramesResourcesPath)
	{
		m_strFramesResourcesPath = strFramesResourcesPath;
	}
	
	
	/**
	 * This function starts playing a sequence from its first frame, if the image is visible and
	 * has frames and that sequence to play
	 */
	public void playSequence (int iSequenceIndex)
	{
		// Cancels any running timer first, so only one frame chain advances the indexes at a time.
		stopPlaying ();
		
		if ((m_uivView.getVisibility () == View.VISIBLE) && (m_strFramesResourcesPath != null) && (m_casAnimations.size () > iSequenceIndex))
		{
			m_iCurrentSequence = iSequenceIndex;
			m_iCurrentFrame = 0;
			
			playFrame ();
		}
	}

	
	/**
	 * This function shows the current frame and schedules the next one after its delay
	 */
	void playFrame ()
	{
		//Sets the current frame
		m_cafCurrentFrame = m_casAnimations.get (m_iCurrentSequence).getFrame (m_iCurrentFrame);
		
		//Starts the fade out animation from the old frame
		if (m_uivView.getDrawable () != null)
		{
			// The outgoing frame is copied to the overlay, which fades from alpha 1 to 0 over 500
			// ms, so the old frame blends into the new one set below.
			m_uivViewFadeOut.setImageDrawable (m_uivView.getDrawable ());
			
			m_uivViewFadeOut.setAlpha (1.0f);
			m_uivViewFadeOut.invalidate ();
			ObjectAnimator qaFrameFadeOut = ObjectAnimator.ofFloat (m_uivViewFadeOut, "alpha", 0.0f);
			qaFrameFadeOut.setDuration (500);

			AnimatorSet asAnimation = new AnimatorSet ();
			asAnimation.play (qaFrameFadeOut);
			asAnimation.start ();
		}
		
		//Loads the new frame for the animation
		RImage riCurrentFrame = (RImage) m_rmResourcesManager.getResource (String.format (m_strFramesResourcesPath, m_cafCurrentFrame.iFrameIndex));
		// The resource name above comes from formatting the frames pattern with the frame index,
		// so the pattern needs one integer placeholder; e.g. "img%d" with index 3 gives "img3".
		setRImage (riCurrentFrame);

		//Starts the timer
		m_ctTimer = new CountDownTimer (m_cafCurrentFrame.iFrameDelay, 100)
		{
			// Ticks every 100 ms are ignored; only the full iFrameDelay in milliseconds matters.
			@Override
			public void onTick (long millisUntilFinished)
			{
			}

			// Each finish picks the next frame and calls playFrame, which starts a new timer. The
			// chain therefore runs until stopPlaying cancels the timer held in m_ctTimer. After
			// the last frame, playback always goes back to frame 0 of sequence 0, whichever
			// sequence was playing.
			@Override
			public void onFinish ()
			{
                //Plays the next frame of the sequence
				if (m_casAnimations.get (m_iCurrentSequence).getNumberOfFrames () > (m_iCurrentFrame + 1))
				{
					//Select the following frame
					m_iCurrentFrame++;
				}
				else
				{
					//Select the first frame
					m_iCurrentFrame = 0;
					m_iCurrentSequence = 0;
				}

				//Starts the next frame
				playFrame ();
			}
		}.start ();
	}

	/**
	 * Stops the sequence and resets the timer to NULL
	 */
	public void stopPlaying ()
	{
		if (m_ctTimer != null)
		{
			m_ctTimer.cancel ();
			m_ctTimer = null;
		}
	}
	
	/**
	 * It starts playing the sequence once set to visible and stops it once set to invisible
	 */
	public void setVisibility (int iVisibility)
	{
		// Only VISIBLE and INVISIBLE change playback; any other value only sets the view's
		// visibility.
		m_uivView.setVisibility (iVisibility);
		switch (iVisibility)
		{
		case View.VISIBLE:
			playSequence (0);
			break;
			
		case View.INVISIBLE:
			stopPlaying ();
			break;
		}
	}
	
	
	/**
	 * This function adds the fade out view to the parent view as well
	 */
	@Override
	public void addAsChild (IWidget parentWidget)
	{
		super.addAsChild (parentWidget);
		
		if (parentWidget.getClassName ().equals ("WUIView"))
		{
			WUIView tvContainerView = (WUIView) parentWidget;
			
			RelativeLayout rlLayout = tvContainerView.getView ();
			// Added after the image view, so the overlay is drawn above it and uses the same
			// layout params from the same XML node.
			rlLayout.addView (m_uivViewFadeOut);
		}
	}
	
	
	/**
	 * This is a data object that stores information regarding a single
	 * animation frame
	 *
	 */
	public class CAnimationFrame
	{
		int iFrameIndex = 0;
		int iFrameDelay = 0;
	}

	/**
	 * This is a data object that stores information regarding a
	 * sequence of frames for an animation
	 *
	 */
	public class CAnimationSequence
	{
		List <CAnimationFrame> sequenceFrames = new LinkedList <CAnimationFrame> ();

		/**
		 * Adds an animation frame
		 */
		public void addFrame (CAnimationFrame cfFrame)
		{
			sequenceFrames.add (cfFrame);
		}
		
		/**
		 * Returns the frame at an index
		 * 
		 * @param iIndex Index of the frame
		 */
		public CAnimationFrame getFrame (int iIndex)
		{
			return sequenceFrames.get (iIndex);
		}
		
		/**
		 * Returns the number of frames of the sequence
		 */
		public int getNumberOfFrames ()
		{
			return sequenceFrames.size ();
		}
		
		/**
		 * Clear the frames of the sequence
		 */
		public void clear ()
		{
			sequenceFrames.clear ();
		}
	}
}
