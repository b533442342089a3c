package com.ralnevia.nativemodules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Reads step and distance history from Google Fit. Authorization has two stages: Fit account
 * permissions first, then the activity recognition runtime permission on Android 10+. Both stages
 * settle one shared pending promise.
 */
public class MWGoogleFitNativeModule extends ReactContextBaseJavaModule implements PermissionListener {
  /**
   * Log tag to be used by this module
   */
  private static final String LOG_TAG = "GFIT_NATIVE";

  /**
   * Google Fit application package name
   */
  private final String GOOGLE_FIT_PACKAGE_NAME = "com.google.android.apps.fitness";

  /**
   * Request codes
   */
  private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1;
  /**
   * Every activity listener on the context sees every activity result, so these codes must stay
   * distinct from the sign-in module's 123.
   */
  private static final int ACTIVITY_RECOGNITION_REQUEST_CODE = 2;

  /**
   * A non-null reason means the data point is left out of totals.
   */
  private enum DataSourceIgnoredReason {
    MANUAL,
  }

  private interface RawDailyStepsHandler {
    void onSuccess(List<Bucket> buckets);

    void onError(Exception e);
  }

  /**
   * The current context this module is bound to
   */
  private ReactApplicationContext reactContext;

  /**
   * The promise that is resolved when the user requests authorization
   */
  private Promise requestAuthPromise;

  /**
   * Listener of google fit authorization events
   */
  private final ActivityEventListener activityEventListener = new ActivityEventListener() {
    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
      // Only a result for the Fit permission request with a pending promise is settled here.
      if (requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE && requestAuthPromise != null) {
        if (resultCode == Activity.RESULT_OK) {
          // Ask for activity recognition permission
          requestAuthorization(requestAuthPromise);
          // Returns before the promise is cleared. requestAuthorization stored it again, and it is
          // still waiting on the runtime permission step.
          return;
        } else {
          requestAuthPromise.resolve(false);
        }
      }
      // Clearing after resolving keeps the promise from being settled twice.
      requestAuthPromise = null;
    }
  };

  public MWGoogleFitNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
    this.reactContext.addActivityEventListener(this.activityEventListener);
  }

  /**
   * The same options drive the account lookup and every permission check, so a data type added
   * here changes what counts as authorized.
   */
  private FitnessOptions getFitnessOptions() {
    return FitnessOptions.builder()
      .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
      .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
      .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
      .build();
  }

  /**
   * Disconnect from google fit
   */
  @ReactMethod
  public void disconnect(final Promise promise) {
    FitnessOptions fitnessOptions = this.getFitnessOptions();
    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(reactContext, fitnessOptions);

    // Not awaited; the promise resolves true whatever the outcome of disabling.
    Fitness.getConfigClient(reactContext, account).disableFit();

    promise.resolve(true);
  }

  /**
   * Check if google fit app is installed on the user's device
   */
  @ReactMethod
  public void checkIfAvailable(final Promise promise) {
    PackageManager pm = reactContext.getPackageManager();
    try {
      pm.getPackageInfo(GOOGLE_FIT_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
      promise.resolve(true);
      return;
    } catch (Exception err) {
      Log.i(LOG_TAG, err.toString());
    }
    promise.resolve(false);
  }

  private boolean hasNecessaryPermissions() {
    FitnessOptions fitnessOptions = this.getFitnessOptions();
    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(reactContext, fitnessOptions);
    boolean isGoogleFitPermissionGranted = GoogleSignIn.hasPermissions(account, fitnessOptions);

    // check if the activity recognition permission is needed
    // and if so check it
    boolean isActivityRecognitionPermissionGranted = true;
    // ACTIVITY_RECOGNITION is a runtime permission only from Android 10 (Q). Below that it counts
    // as granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      int permissionCheck = ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACTIVITY_RECOGNITION);
      isActivityRecognitionPermissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    return isGoogleFitPermissionGranted && isActivityRecognitionPermissionGranted;
  }

  /**
   * Check if google fit was already authorized
   */
  @ReactMethod
  public void checkAuthorization(final Promise promise) {
    promise.resolve(this.hasNecessaryPermissions());
  }

  /**
   * Request authorization to access user's google fit data
   *
   * During authorization process resolve promise with 'false' if the necessary steps fail
   */
  @ReactMethod
  public void requestAuthorization(final Promise promise) {
    FitnessOptions fitnessOptions = this.getFitnessOptions();
    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(reactContext, fitnessOptions);
    boolean isAuthorized = GoogleSignIn.hasPermissions(account, fitnessOptions);

    // Fit access is requested first. The activity result listener calls back into this method to
    // continue with the runtime permission.
    if (!isAuthorized) {
      final Activity activity = this.getCurrentActivity();
      if (activity == null) {
        promise.resolve(false);
        return;
      }
      // Stored before launching so the activity result handler can settle it.
      this.requestAuthPromise = promise;

      GoogleSignIn.requestPermissions(activity, GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, account, fitnessOptions);
    } else {
      // check if the activity recognition permission is needed
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        int permissionCheck = ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACTIVITY_RECOGNITION);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
          promise.resolve(true);
          return;
        }

        // The current activity must implement PermissionAwareActivity or this cast throws. A null
        // activity passes the cast and is handled below.
        PermissionAwareActivity activity = (PermissionAwareActivity)this.getCurrentActivity();
        if (activity == null) {
          promise.resolve(false);
          return;
        }

        // request permission
        this.requestAuthPromise = promise;
        // The answer arrives in onRequestPermissionsResult, with this module as the listener.
        activity.requestPermissions(new String[] {
          Manifest.permission.ACTIVITY_RECOGNITION
        }, ACTIVITY_RECOGNITION_REQUEST_CODE, this);
      } else {
        // the request authorizes requires google fit access
        // and activity recognition permission when necessary
        promise.resolve(true);
      }
    }
  }

  @ReactMethod
  public void getTotalDailySteps(final ReadableMap options, final Promise promise) {
    // Check if google fit was authorized
    if (!this.hasNecessaryPermissions()) {
      // Rejected with a plain exception whose message is permissions_missing.
      promise.reject(new Exception("permissions_missing"));
      return;
    }

    // JS numbers arrive as doubles, and millisecond timestamps exceed int range, so they are read
    // as double and cast. Any fraction of a millisecond is dropped.
    final long from = (long) options.getDouble("from");
    final long to = (long) options.getDouble("to");

    this.getRawDailySteps(from, to, new RawDailyStepsHandler() {
      @Override
      public void onSuccess(List<Bucket> buckets) {
        // Keyed by each data point's start time. Points sharing a start time, e.g. from several
        // sources, are not added: the largest wins. Example: 120 and 90 steps both starting at
        // 10:00 count as 120.
        Map<Long, Integer> stepsByStartTime = new TreeMap<>();
        for (Bucket bucket : buckets) {
          for (DataSet dataSet : bucket.getDataSets()) {

            for (DataPoint dataPoint : dataSet.getDataPoints()) {
              DataSource originalDataSource = dataPoint.getOriginalDataSource();
              DataSourceIgnoredReason ignoredReason = isDataSourceIgnored(originalDataSource);
              // Manually entered steps are excluded from the total.
              if (ignoredReason != null) {
                continue;
              }

              // Get the start time of the data point in millis
              long startDateTime = dataPoint.getStartTime(TimeUnit.MILLISECONDS);
              // get the steps taken for the data point
              Value value = dataPoint.getValue(Field.FIELD_STEPS);
              int pointSteps = value.asInt();

              // get the steps already recorded for the datapoint's start time
              Integer recordedSteps = stepsByStartTime.get(startDateTime);

              if (recordedSteps != null) {
                // keep the highest step count for the start time
                recordedSteps = Math.max(recordedSteps, pointSteps);
                stepsByStartTime.put(startDateTime, recordedSteps);
              } else {
                // set the steps for the start time
                stepsByStartTime.put(startDateTime, pointSteps);
              }
            }
          }
        }

        // Sums over distinct start times. An empty response resolves 0.
        int totalSteps = 0;
        for (Integer steps : stepsByStartTime.values()) {
          totalSteps += steps;
        }

        promise.resolve(totalSteps);
      }

      @Override
      public void onError(Exception e) {
        Log.e(LOG_TAG, "onFailure()", e);
        promise.reject(e);
      }
    });
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
    // Regardless of the result, resolve the promise
    if (requestCode == ACTIVITY_RECOGNITION_REQUEST_CODE && requestAuthPromise != null) {
      // Denied or cancelled (empty results) resolves false rather than rejecting.
      requestAuthPromise.resolve(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
    }
    requestAuthPromise = null;
    return false;
  }

  /**
   * Fetches the raw step data for the interval, bucketed by hour.
   * Use {@link RawDailyStepsHandler} to get the result
   *
   * See {@link #getDailySteps(ReadableMap, Promise)} and {@link #getTotalDailySteps(ReadableMap, Promise)} for
   * details on the granularity of data returned.
   *
   * @param from        the unix timestamp in millis to get steps from
   * @param to          the unix timestamp in millis to get steps until
   * @param stepHandler stepHandler object for resolving
   */
  private void getRawDailySteps(long from, long to, final RawDailyStepsHandler stepHandler) {
    // One bucket per hour over the range. Both callers pass millisecond timestamps from JS.
    DataReadRequest readRequest = new DataReadRequest.Builder()
      .read(DataType.TYPE_STEP_COUNT_DELTA)
      .setTimeRange(from, to, TimeUnit.MILLISECONDS)
      .bucketByTime(1, TimeUnit.HOURS)
      .build();

    FitnessOptions fitnessOptions = this.getFitnessOptions();
    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(reactContext, fitnessOptions);

    // run the query
    Fitness.getHistoryClient(reactContext, account)
      .readData(readRequest)
      .addOnSuccessListener((DataReadResponse dataReadResponse) -> {
        stepHandler.onSuccess(dataReadResponse.getBuckets());
      })
      .addOnFailureListener(e -> {
        Log.e(LOG_TAG, "onFailure()", e);
        stepHandler.onError(e);
      });
  }

  /**
   * Get the hourly steps taken by the user over a period
   * The function returns an array of buckets. Each bucket represent an hour of step data
   * Each bucket contains an array of datasets
   * Each dataset contains an array of data points
   *
   * @param options Options to query steps (from, to)
   * @param promise the promise to resolve when data are fetched
   */
  @ReactMethod
  public void getDailySteps(ReadableMap options, final Promise promise) {
    // Check if google fit was authorized
    if (!this.hasNecessaryPermissions()) {
      promise.reject(new Exception("permissions_missing"));
      return;
    }

    // Read as double and cast for the same range reason as in getTotalDailySteps.
    long from = (long) options.getDouble("from");
    long to = (long) options.getDouble("to");

    this.getRawDailySteps(from, to, new RawDailyStepsHandler() {
      @Override
      public void onSuccess(List<Bucket> buckets) {
        // Unlike the total, this returns every data point, manual entries included.
        promise.resolve(convertBucketsToJson(buckets));
      }

      @Override
      public void onError(Exception e) {
        Log.e(LOG_TAG, "onFailure()", e);
        promise.reject(e);
      }
    });
  }

  @ReactMethod
  public void getDailyDistanceWalked(final ReadableMap params, final Promise promise) {
    // Check if google fit was authorized
    if (!this.hasNecessaryPermissions()) {
      promise.reject(new Exception("permissions_missing"));
      return;
    }

    final long from = (long) params.getDouble("from");
    final long to = (long) params.getDouble("to");

    DataReadRequest readRequest = new DataReadRequest.Builder()
      .read(DataType.TYPE_DISTANCE_DELTA)
      .setTimeRange(from, to, TimeUnit.MILLISECONDS)
      .bucketByTime(1, TimeUnit.HOURS)
      .build();

    FitnessOptions fitnessOptions = this.getFitnessOptions();
    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(reactContext, fitnessOptions);

    // run the query
    Fitness.getHistoryClient(reactContext, account)
      .readData(readRequest)
      .addOnSuccessListener((DataReadResponse dataReadResponse) -> {
        List<Bucket> buckets = dataReadResponse.getBuckets();

        // Same rule as for steps: for each start time the largest distance is kept, not a sum.
        Map<Long, Float> distanceByStartTime = new TreeMap<>();

        for (Bucket bucket : buckets) {
          for (DataSet dataSet : bucket.getDataSets()) {
            for (DataPoint dataPoint : dataSet.getDataPoints()) {
              DataSource originalDataSource = dataPoint.getOriginalDataSource();
              DataSourceIgnoredReason ignoredReason = isDataSourceIgnored(originalDataSource);
              if (ignoredReason != null) {
                continue;
              }

              // Get the start time of the data point in millis
              long startDateTime = dataPoint.getStartTime(TimeUnit.MILLISECONDS);
              // get the distance walked for the data point
              Value value = dataPoint.getValue(Field.FIELD_DISTANCE);
              float pointDistance = value.asFloat();

              // get the distance already recorded for the datapoint's start time
              Float recordedDistance = distanceByStartTime.get(startDateTime);

              if (recordedDistance != null) {
                // keep the highest distance for the start time
                recordedDistance = Math.max(recordedDistance, pointDistance);
                distanceByStartTime.put(startDateTime, recordedDistance);
              } else {
                // set the distance for the start time
                distanceByStartTime.put(startDateTime, pointDistance);
              }
            }
          }
        }

        float totalDistance = 0;
        for (Float distance : distanceByStartTime.values()) {
          totalDistance += distance;
        }

        // Distance values are metres; dividing by 1000 resolves kilometres, e.g. 2300 m gives 2.3.
        promise.resolve(totalDistance / 1000d);
      })
      .addOnFailureListener(e -> {
        Log.e(LOG_TAG, "onFailure()", e);
        promise.reject(e);
      });
  }

  private DataSourceIgnoredReason isDataSourceIgnored(DataSource originalDataSource) {
    // Stream name "user_input" marks data entered by hand.
    if ("user_input".equals(originalDataSource.getStreamName())) {
      return DataSourceIgnoredReason.MANUAL;
    }
    return null;
  }

  private WritableMap convertDataSourceToJson(DataSource dataSource) {
    WritableMap dataSourceObject = Arguments.createMap();
    dataSourceObject.putInt("type", dataSource.getType());
    dataSourceObject.putString("appPackageName", dataSource.getAppPackageName());
    dataSourceObject.putString("streamName", dataSource.getStreamName());
    dataSourceObject.putString("streamIdentifier", dataSource.getStreamIdentifier());
    Device device = dataSource.getDevice();
    if (device != null) {
      WritableMap jsDevice = Arguments.createMap();
      jsDevice.putInt("type", device.getType());
      jsDevice.putString("model", device.getModel());
      jsDevice.putString("manufacturer", device.getManufacturer());
      dataSourceObject.putMap("device", jsDevice);
    }
    return dataSourceObject;
  }

  private WritableArray convertBucketsToJson(List<Bucket> buckets) {
    WritableArray jsBuckets = Arguments.createArray();
    for (Bucket bucket : buckets) {
      WritableMap jsBucket = Arguments.createMap();
      // Bridge maps have no long type; millisecond timestamps fit exactly in a double.
      jsBucket.putDouble("startTime", bucket.getStartTime(TimeUnit.MILLISECONDS));
      jsBucket.putDouble("endTime", bucket.getEndTime(TimeUnit.MILLISECONDS));

      WritableArray dataSetsArray = Arguments.createArray();

      for (DataSet dataSet : bucket.getDataSets()) {
        WritableMap dataSetObject = Arguments.createMap();

        dataSetObject.putString("dataType", dataSet.getDataType().getName());
        dataSetObject.putMap("dataSource", convertDataSourceToJson(dataSet.getDataSource()));

        WritableArray dataPointsArray = Arguments.createArray();

        // Datasets without points are left out.
        if (dataSet.getDataPoints().size() > 0) {
          for (DataPoint dataPoint : dataSet.getDataPoints()) {
            WritableMap dataPointObject = Arguments.createMap();
            dataPointObject.putDouble("startTime", dataPoint.getStartTime(TimeUnit.MILLISECONDS));
            dataPointObject.putDouble("endTime", dataPoint.getEndTime(TimeUnit.MILLISECONDS));
            dataPointObject.putMap("dataSource", convertDataSourceToJson(dataPoint.getDataSource()));
            dataPointObject.putMap("originalDataSource", convertDataSourceToJson(dataPoint.getOriginalDataSource()));
            WritableMap fields = Arguments.createMap();
            // Steps go out as an int and distance as a double. Any other field is sent as its
            // string form.
            for (Field field : dataPoint.getDataType().getFields()) {
              if (Field.FIELD_STEPS.getName().equals(field.getName())) {
                fields.putInt("steps", dataPoint.getValue(field).asInt());
              } else if (Field.FIELD_DISTANCE.getName().equals(field.getName())) {
                fields.putDouble("distance", dataPoint.getValue(field).asFloat());
              } else {
                fields.putString(field.getName(), dataPoint.getValue(field).toString());
              }
            }
            dataPointObject.putMap("fields", fields);

            dataPointsArray.pushMap(dataPointObject);
          }

          dataSetObject.putArray("dataPoints", dataPointsArray);

          dataSetsArray.pushMap(dataSetObject);
        }
      }

      // A bucket whose datasets were all empty is dropped, so the array can skip hours.
      if (dataSetsArray.size() > 0) {
        jsBucket.putArray("dataSets", dataSetsArray);

        jsBuckets.pushMap(jsBucket);
      }
    }

    return jsBuckets;
  }

  @Override
  public String getName() {
    return "MWGoogleFitNativeModule";
  }
}
