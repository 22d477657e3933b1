/*
 * Holds back drawing until the owner reports drawReady, and unregisters itself the first time it
 * finds drawReady true with a pending request, clearing that request.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  public final ViewState owner;
  public final TextViewRef view;

  public PreDrawListener(ViewState owner, TextViewRef view) {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public final boolean onPreDraw() {
    boolean drawReady = owner.drawReady;
    if (drawReady) {
      if (owner.pendingRequest == null) {
        return drawReady;
      }

      view.getViewTreeObserver().removeOnPreDrawListener(this);
      owner.pendingRequest = null;
    }

    // Returning false cancels the current draw pass, so the view does not draw while drawReady is
    // false.
    return owner.drawReady;
  }
}
