/*
 * Stand-in for the Facebook SDK like button (com.facebook.share.widget), written for this
 * project from the calls in WUIViewFacebookLikes. It is a plain button showing "Like"; the
 * like service cannot be had here, so it keeps the settings it is given and a tap does nothing.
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

	private Style m_sStyle = Style.BOX_COUNT;
	private AuxiliaryViewPosition m_avpPosition = AuxiliaryViewPosition.INLINE;
	private String m_strObjectId = null;
	private ObjectType m_otObjectType = ObjectType.OPEN_GRAPH;

	public LikeView(Context context)
	{
		super(context);
		setText("Like");
	}

	public void setLikeViewStyle(Style likeViewStyle)
	{
		m_sStyle = likeViewStyle;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition)
	{
		m_avpPosition = auxiliaryViewPosition;
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType)
	{
		m_strObjectId = objectId;
		m_otObjectType = objectType;
	}
}
