/*
 * Runnable that passes a fixed boolean to callback: false for type 0 and true for any other type.
 * callback must be set before run.
 */
package unnamed;

@SuppressWarnings("WeakerAccess")
public final class BooleanCallbackRunner implements Runnable {

    public final byte type;

    public ResultConsumer callback;

    public BooleanCallbackRunner(byte type) {
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                callback.accept(Boolean.FALSE);
                return;
            default:
                callback.accept(Boolean.TRUE);
                return;
        }
    }
}
