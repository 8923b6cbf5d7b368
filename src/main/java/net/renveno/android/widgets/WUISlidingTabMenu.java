/*
 * Marks a widget as the sliding controller's menu; when placed under a controller it registers
 * itself through addSubItem, which keys on this class name.
 */
package net.renveno.android.widgets;

public class WUISlidingTabMenu extends WUIView
{
	@Override
	public String getClassName()
	{
		return "WUISlidingTabMenu";
	}

	@Override
    public void addAsChild(IWidget iwMember)
	{
		super.addAsChild(iwMember);

		if ((iwMember.getClassName().equals("WUISlidingTabController")))
		{
			((WUISlidingTabController) iwMember).addSubItem(this);
		}
	}
}
