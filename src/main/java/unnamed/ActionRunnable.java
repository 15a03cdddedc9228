/*
 * Runs one action on target, chosen by kind. Kind 0 dismisses a Dialog. Kind 1 keeps a ScreenState
 * result's data, sets its second part to null and notifies. Any other kind increments a Long in an
 * ObservableValue.
 */
package unnamed;

import android.app.Dialog;

public final class ActionRunnable implements Runnable {
	public final byte kind;
	public Object target;
	
	public ActionRunnable(byte k){
		this.kind = k;
	}
	
	@Override
	public void run() {
		byte b = this.kind;
		Object t = this.target;
		switch (b) {
			case 0:
				((Dialog) t).dismiss();
				break;
			case 1:
				ScreenState s = (ScreenState) t;
				s.lastResult = new Banner((s.lastResult).visible, null);
				s.notifyState();
				break;
			default:
				ObservableValue _v = (ObservableValue) ((StepsScreen) t).scroll;
				_v.setValue((Long) _v.value + 1L);
		}
	}
}
