// Stand-in for the offer wall SDK's errors (an ad service; see README).
package com.fyber.fairbid.ads.offerwall;

public enum OfferWallError {
  ACTIVITY_MISSING,
  APP_ID_MISSING
}
