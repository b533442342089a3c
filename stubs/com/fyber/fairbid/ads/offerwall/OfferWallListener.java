// Stand-in for the offer wall SDK's listener (an ad service; see README).
package com.fyber.fairbid.ads.offerwall;

public interface OfferWallListener {
  void onShowError(String placementId, OfferWallError error);

  void onShow(String placementId);

  void onClose(String placementId);
}
