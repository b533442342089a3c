// Stand-in for Google Fit's HistoryClient (see README): keeps the data sets inserted for the app and reads them back
// in time buckets, for an account that granted the read scope of each requested type.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class HistoryClient {
  private static final Map<Context, List<DataSet>> RECORDED = new WeakHashMap<>();

  private final List<DataSet> recorded;
  private final GoogleSignInAccount account;

  HistoryClient(Context context, GoogleSignInAccount account) {
    this.account = account;
    recorded = RECORDED.computeIfAbsent(context.getApplicationContext(), app -> new ArrayList<>());
  }

  public Task<Void> insertData(DataSet dataSet) {
    recorded.add(dataSet);
    return Tasks.forResult(null);
  }

  /**
   * The recorded points of the requested types that start inside [from, to), in buckets of the requested length
   * counted from from; each bucket holds one data set for each recorded one, empty where it has no points there.
   */
  public Task<DataReadResponse> readData(DataReadRequest request) {
    for (DataType dataType : request.getDataTypes()) {
      if (!GoogleSignIn.hasPermissions(account, FitnessOptions.builder().addDataType(dataType, FitnessOptions.ACCESS_READ).build())) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no read access to " + dataType.getName())));
      }
    }
    long from = request.getStartTime(MILLISECONDS);
    long to = request.getEndTime(MILLISECONDS);
    long bucketDuration = request.getBucketDuration(MILLISECONDS);
    List<Bucket> buckets = new ArrayList<>();
    for (long start = from; start < to; start += bucketDuration) {
      long end = Math.min(start + bucketDuration, to);
      List<DataSet> dataSets = new ArrayList<>();
      for (DataSet dataSet : recorded) {
        if (request.getDataTypes().contains(dataSet.getDataType())) {
          DataSet.Builder inBucket = DataSet.builder(dataSet.getDataSource());
          for (DataPoint dataPoint : dataSet.getDataPoints()) {
            long pointStart = dataPoint.getStartTime(MILLISECONDS);
            if (pointStart >= start && pointStart < end) {
              inBucket.add(dataPoint);
            }
          }
          dataSets.add(inBucket.build());
        }
      }
      buckets.add(new Bucket(start, end, dataSets));
    }
    return Tasks.forResult(new DataReadResponse(buckets));
  }
}
