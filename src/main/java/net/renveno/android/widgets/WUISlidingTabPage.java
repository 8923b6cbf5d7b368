/*
 * A page for the sliding controller: placed under a controller, it registers through addSubItem,
 * and the controller calls the two empty hooks when it shows or removes it.
 */
package net.renveno.android.widgets;

public class WUISlidingTabPage extends WUIView
{
	@Override
	public String getClassName()
	{
		return "WUISlidingTabPage";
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

	public void willLoadContent()
	{}

	public void willUnloadContent()
	{}
}
