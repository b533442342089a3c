/*
 * Checks each module method through ReactHost, which calls them as the JS bridge does and answers
 * the screens and permission prompts they start. JUnit creates a new test instance for every test
 * method, and with it a new ReactHost and activity. A promise outcome is read from
 * JsPromise.value, where a rejection appears as a Rejected record, so success and failure are both
 * compared with assertEquals.
 */
package com.ralnevia.nativemodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.fitness.data.DataType;
import com.ralnevia.nativemodules.ReactHost.Rejected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
  private static final String GENERIC = "MWGenericNativeModule";
  private static final String SIGN_IN = "MWGoogleSigninNativeModule";
  private static final String FIT = "MWGoogleFitNativeModule";
  private static final String OFFER_WALL = "MWDigitalTurbineNativeModule";
  private static final long HOUR = 3_600_000;
  /**
   * A whole number of hours since the epoch (490,278 × 3,600,000), so hourly buckets can start
   * exactly at FROM.
   */
  private static final long FROM = 1_765_000_800_000L;

  private final ReactHost host = new ReactHost();

  /**
   * JS passes numbers as doubles, so both ends are stored with putDouble; the window from FROM to
   * FROM + 3 h covers every point that recordSteps and the distance test write.
   */
  private WritableMap threeHours() {
    WritableMap range = Arguments.createMap();
    range.putDouble("from", FROM);
    range.putDouble("to", FROM + 3 * HOUR);
    return range;
  }

  /**
   * The two stages must be answered in this order: answerPermission reads the last permission
   * request, which exists only once the consent screen has been answered.
   */
  private void authorize() throws Exception {
    ReactHost.JsPromise authorized = host.call(FIT, "requestAuthorization");
    host.answerScreen("ann@example.com");
    host.answerPermission(true);
    assertEquals(true, authorized.value);
  }

  /** Two sources at one start time, a manual entry, nothing in the second hour. */
  private void recordSteps() {
    // Worked totals: at the shared start the larger of 120 and 90 counts and the manual 1000 does
    // not, so the total is 120 + 300 = 420; hourly buckets fall at FROM (three data sets) and FROM
    // + 2 h, with the hour between them empty.
    host.record(DataType.TYPE_STEP_COUNT_DELTA, "phone", FROM + 600_000, 120);
    host.record(DataType.TYPE_STEP_COUNT_DELTA, "watch", FROM + 600_000, 90);
    host.record(DataType.TYPE_STEP_COUNT_DELTA, "user_input", FROM + 1_200_000, 1000);
    host.record(DataType.TYPE_STEP_COUNT_DELTA, "phone", FROM + 2 * HOUR, 300);
  }

  @Test
  public void packageRegistersTheFourModules() {
    assertEquals(Set.of(GENERIC, SIGN_IN, FIT, OFFER_WALL), host.modules.keySet());
  }

  @Test
  public void installationIdIsAFirebaseIdAndStaysTheSame() throws Exception {
    Object id = host.call(GENERIC, "getFirebaseInstallationId").value;
    // A Firebase installation id is 22 URL-safe base64 characters whose first character is c, d, e
    // or f.
    assertTrue(((String) id).matches("[c-f][A-Za-z0-9_-]{21}"));
    assertEquals(id, host.call(GENERIC, "getFirebaseInstallationId").value);
  }

  @Test
  public void loginResolvesTheIdTokenOfTheChosenAccount() throws Exception {
    ReactHost.JsPromise login = host.call(SIGN_IN, "login");
    host.answerScreen("ann@example.com");
    // The token's middle segment is its payload; Java's URL decoder accepts the padding that the
    // unpadded encoder leaves off.
    String payload = new String(Base64.getUrlDecoder().decode(((String) login.value).split("\\.")[1]));
    assertTrue(payload.contains("\"email\":\"ann@example.com\""));
  }

  @Test
  public void logoutTakesTheAccountAway() throws Exception {
    host.call(SIGN_IN, "login");
    host.answerScreen("ann@example.com");
    host.call(FIT, "requestAuthorization");
    host.answerScreen("ann@example.com");
    host.answerPermission(true);
    // Authorization is confirmed first, so the drop to false afterwards can only come from logout.
    assertEquals(true, host.call(FIT, "checkAuthorization").value);
    host.call(SIGN_IN, "logout");
    assertEquals(false, host.call(FIT, "checkAuthorization").value);
  }

  @Test
  public void hasPlayServicesFollowsTheInstalledPackage() throws Exception {
    // Robolectric's package manager has no Play services package until install adds one.
    assertEquals(false, host.call(SIGN_IN, "hasPlayServices").value);
    host.install("com.google.android.gms");
    assertEquals(true, host.call(SIGN_IN, "hasPlayServices").value);
  }

  @Test
  public void checkIfAvailableFollowsTheFitApp() throws Exception {
    assertEquals(false, host.call(FIT, "checkIfAvailable").value);
    host.install("com.google.android.apps.fitness");
    assertEquals(true, host.call(FIT, "checkIfAvailable").value);
  }

  @Test
  public void authorizationTakesFitConsentThenActivityRecognition() throws Exception {
    assertEquals(false, host.call(FIT, "checkAuthorization").value);
    authorize();
    assertEquals(true, host.call(FIT, "checkAuthorization").value);
  }

  @Test
  public void disconnectRevokesFitAccess() throws Exception {
    authorize();
    assertEquals(true, host.call(FIT, "disconnect").value);
    assertEquals(false, host.call(FIT, "checkAuthorization").value);
  }

  @Test
  public void totalStepsKeepTheLargestCountPerStartAndLeaveOutManualEntries() throws Exception {
    authorize();
    recordSteps();
    assertEquals(420, host.call(FIT, "getTotalDailySteps", threeHours()).value);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void hourlyStepsSkipEmptyHoursAndKeepManualEntries() throws Exception {
    authorize();
    recordSteps();
    List<Map<String, Object>> buckets = (List<Map<String, Object>>) host.call(FIT, "getDailySteps", threeHours()).value;
    // Start times come back as doubles, and the empty hour between the two buckets gives no bucket
    // at all.
    assertEquals(List.of((double) FROM, (double) FROM + 2 * HOUR), buckets.stream().map(b -> b.get("startTime")).toList());
    List<Map<String, Object>> firstHour = (List<Map<String, Object>>) buckets.get(0).get("dataSets");
    assertEquals(3, firstHour.size());
    // The manual data set is expected third in the hour, after the phone and watch sets, so the
    // order of data sets is part of what is checked.
    Map<String, Object> manual = firstHour.get(2);
    assertEquals("com.google.step_count.delta", manual.get("dataType"));
    assertEquals("user_input", ((Map<String, Object>) manual.get("dataSource")).get("streamName"));
    Map<String, Object> point = ((List<Map<String, Object>>) manual.get("dataPoints")).get(0);
    // Steps are an int field, so the value must equal the Integer 1000, not a double.
    assertEquals(1000, ((Map<String, Object>) point.get("fields")).get("steps"));
  }

  @Test
  public void distanceIsTheSumOfTheLargestDistancesInKilometres() throws Exception {
    authorize();
    host.record(DataType.TYPE_DISTANCE_DELTA, "phone", FROM + 600_000, 812.6f);
    host.record(DataType.TYPE_DISTANCE_DELTA, "watch", FROM + 600_000, 500f);
    host.record(DataType.TYPE_DISTANCE_DELTA, "phone", FROM + HOUR, 1487.9f);
    host.record(DataType.TYPE_DISTANCE_DELTA, "user_input", FROM + 2 * HOUR, 5000f);
    // Worked value: 812.6 m beats the watch's 500 m at the same start, the manual 5000 m is left
    // out, and 812.6 + 1487.9 = 2300.5 m gives 2.3005 km; the tolerance absorbs float rounding.
    assertEquals(2.3005, (double) host.call(FIT, "getDailyDistanceWalked", threeHours()).value, 1e-6);
  }

  @Test
  public void offerWallShowSendsDidShowThenDidDismiss() throws Exception {
    host.call(OFFER_WALL, "setUserId", "user-7");
    assertTrue(host.call(OFFER_WALL, "start", "123456").settled);
    host.call(OFFER_WALL, "show");
    // ReactHost records each event as its name and data joined by a space; both events here carry
    // an empty map.
    assertEquals(List.of("didShow {}", "didDismiss {}"), host.events);
  }

  @Test
  public void jsListenerBookkeepingIsCallable() throws Exception {
    host.call(OFFER_WALL, "addListener", "didShow");
    // No assertion: the test passes when both methods exist as @ReactMethod and neither throws.
    host.call(OFFER_WALL, "removeListeners", 1);
  }

  @Test
  public void fitReadsRejectBeforeAuthorization() throws Exception {
    for (String read : List.of("getTotalDailySteps", "getDailySteps", "getDailyDistanceWalked")) {
      // Rejected is a record, so equality compares code and message; each read must reject while
      // no consent exists.
      assertEquals(new Rejected("EUNSPECIFIED", "permissions_missing"), host.call(FIT, read, threeHours()).value);
    }
  }

  @Test
  public void requestAuthorizationResolvesFalseWhenAStageFails() throws Exception {
    // With no current activity, the promise must settle false without any screen being answered.
    host.context.onHostResume(null);
    assertEquals(false, host.call(FIT, "requestAuthorization").value);
    host.context.onHostResume(host.activity);
    // The activity is restored before the next stages; a null answer cancels the consent screen.
    ReactHost.JsPromise consentCancelled = host.call(FIT, "requestAuthorization");
    host.answerScreen(null);
    assertEquals(false, consentCancelled.value);
    ReactHost.JsPromise permissionDenied = host.call(FIT, "requestAuthorization");
    host.answerScreen("ann@example.com");
    // Consent is given but the runtime permission is denied, which must also resolve false.
    host.answerPermission(false);
    assertEquals(false, permissionDenied.value);
  }

  @Test
  public void loginRejectsWhenSignInIsCancelled() throws Exception {
    ReactHost.JsPromise login = host.call(SIGN_IN, "login");
    host.answerScreen(null);
    // The stub sign-in turns a cancelled picker into an ApiException with CANCELED status; the
    // rejection message has to begin with that code and a colon.
    assertTrue(((Rejected) login.value).message().startsWith(CommonStatusCodes.CANCELED + ":"));
  }

  @Test
  public void hasPlayServicesIsFalseWithNoActivity() throws Exception {
    host.install("com.google.android.gms");
    // The package is installed, so false here comes only from the missing activity.
    host.context.onHostResume(null);
    assertEquals(false, host.call(SIGN_IN, "hasPlayServices").value);
  }

  @Test
  public void showAfterAStartThatCannotSucceedSendsDidFailToShow() throws Exception {
    // The empty app id makes the stub keep APP_ID_MISSING at start, and show then reports it
    // through didFailToShow.
    host.call(OFFER_WALL, "start", "");
    host.call(OFFER_WALL, "show");
    assertEquals(List.of("didFailToShow {error=APP_ID_MISSING}"), host.events);
  }
}
