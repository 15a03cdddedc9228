/*
 * Adapts a Runnable to a view click listener: every kind value runs the assigned action, so action
 * must be set before the first click.
 */
package unnamed;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
  public final byte kind;
  public Runnable action;

  public RunnableClickListener(byte k) {
    this.kind = k;
  }

  @Override
  public void onClick(View view) {
    byte k = this.kind;
    Runnable r = this.action;
    switch (k) {
      case 0:
        r.run();
        break;
      case 1:
        r.run();
        break;
      default:
        r.run();
        break;
    }
  }
}
