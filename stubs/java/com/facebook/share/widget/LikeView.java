/*
 * Stand-in for the Facebook SDK like button (com.facebook.share.widget), written for this
 * project from the calls in WUIViewFacebookLikes. It is a plain button showing "Like"; the
 * like service cannot be had here, so its settings change nothing and a tap does nothing.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.widget.Button;

public class LikeView extends Button
{
	public enum Style
	{
		BOX_COUNT
	}

	public enum AuxiliaryViewPosition
	{
		INLINE
	}

	public enum ObjectType
	{
		OPEN_GRAPH
	}

	public LikeView(Context context)
	{
		super(context);
		setText("Like");
	}

	public void setLikeViewStyle(Style likeViewStyle)
	{
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition)
	{
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType)
	{
	}
}
