/*
 * Value holder that notifies listeners in insertion order whenever a new, unequal value is set.
 * Adding a listener also calls it with the current value at once, and returns a Subscription that
 * keeps the observable and the listener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.function.Consumer;

public final class ObservableValue {
	public Object value;
	/**
	 * A set: adding the same listener twice registers it once, though each add still calls it
	 * immediately.
	 */
	public final LinkedHashSet listeners = new LinkedHashSet<Consumer>();

	public ObservableValue(Object initialValue) {
		this.value = initialValue;
	}

	@SuppressWarnings({"unchecked"})
	public final TaskRunnable addListener(Consumer receiving) {
		var observable = this;
		observable.listeners.add(receiving);
		receiving.accept(observable.value);
		var subscription = new TaskRunnable((byte)(2));
		subscription.ui = observable;
		subscription.activity = receiving;
		java.lang.invoke.VarHandle.storeStoreFence();
		return subscription;
	}

	public final void setValue(Object receiving) {
		var value = this.value;
		// The current value must not be null, since equals is called on it; an equal value changes
		// nothing and notifies no one.
		if(!value.equals(receiving)){
			this.value = receiving;
			var holder = listeners;
			// The loop walks a copy, so listeners may add or remove others during dispatch; one
			// added in this pass is not called by it.
			for (var element : new ArrayList<>(holder)) {
				var listener = (Consumer) element;
				// a listener removed by an earlier one in this pass is skipped
				if(holder.contains(listener)){
					listener.accept(receiving);
				}
			}
		}
	}
}
