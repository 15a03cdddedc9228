/*
 * Runs the assigned DeferredAction when the dialog is dismissed, so action must be set beforehand.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
	public DeferredAction action;
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		this.action.run();
	}
	
	public DismissCallbackListener(){
	}
}
