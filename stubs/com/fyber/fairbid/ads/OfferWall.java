// Stand-in for the offer wall SDK (an ad service, not rebuilt; see README): show calls back the listener of the last
// start, with an error when that start had no activity or app id.
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.offerwall.OfferWallError;
import com.fyber.fairbid.ads.offerwall.OfferWallListener;

public final class OfferWall {
  private static OfferWallListener listener;
  private static OfferWallError startError;

  public static void setUserId(String userId) {
    // No wall is served here, so there is no one to credit.
  }

  public static void start(Activity activity, String appId, OfferWallListener offerWallListener) {
    listener = offerWallListener;
    startError = activity == null ? OfferWallError.ACTIVITY_MISSING
      : appId == null || appId.isEmpty() ? OfferWallError.APP_ID_MISSING : null;
  }

  public static void show() {
    if (listener == null) {
      return;
    }
    if (startError != null) {
      listener.onShowError(null, startError);
    } else {
      listener.onShow(null);
      listener.onClose(null);
    }
  }
}
