/*
 * Sets a menu item's action-bar display mode and its icon in one call.
 */
package pl.veltanex.mobile.tools;

import android.view.MenuItem;

public class MenuHelper {
	
	public static void action(MenuItem menu, int action, int res) {
		menu.setShowAsAction(action);
		menu.setIcon(res);
	}

}
