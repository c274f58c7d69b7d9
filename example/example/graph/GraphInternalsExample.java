package example.graph;

import app.graph.ApplicationInitTask;
import app.graph.GraphResponse;
import app.graph.GraphSdk;
import app.graph.TokenEndpoints;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import config.ConfigPayload;

import facebook.internal.CallableRunner;
import facebook.internal.ConfigTask;
import facebook.internal.LevelPolicy;
import facebook.internal.ProcessCallback;
import facebook.internal.ProcessFinisher;
import facebook.internal.SessionInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Token endpoints, error classification, the advertiser id, ConfigTask's kinds and ProcessCallback.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=example.graph.GraphInternalsExample
 */
public class GraphInternalsExample {
  public static void main(String[] args) throws Exception {
    for (int type : new int[] {1, 0}) {
      TokenEndpoints endpoints = new TokenEndpoints(type);
      System.out.println("TokenEndpoints(" + type + "): " + endpoints.getPrimaryEndpoint() + " / " + endpoints.getSecondaryEndpoint());
    }

    LevelPolicy policy = LevelPolicy.getInstance();
    for (int code : new int[] {2, 341, 102, 190, 100}) {
      System.out.println("level of error code " + code + ": " + policy.resolveLevel(code, false, 0));
    }
    System.out.println("level of code 100 flagged transient: " + policy.resolveLevel(100, true, 0));

    SessionInfo info = new SessionInfo();
    SessionInfo.setAdvertiserId(info, "advertiser-123");
    System.out.println("advertiser id, SDK not initialised: " + info.getAdvertiserId());
    new ApplicationInitTask().call();
    System.out.println("advertiser id, initialised: " + info.getAdvertiserId());
    GraphSdk.setAdvertiserIdCollectionEnabled(false);
    System.out.println("advertiser id, collection off: " + info.getAdvertiserId());

    CallableRunner runner = new CallableRunner(() -> "value computed in the background");
    System.out.println("ConfigTask kind 0 (CallableRunner): " + runner.getValue());
    FirebaseRemoteConfig config = new FirebaseRemoteConfig();
    new ConfigTask(1, config, new ConfigPayload(Collections.singletonMap("welcome", "hello"))).call();
    new ConfigTask(2, config, new FirebaseRemoteConfigSettings(3600)).call();
    System.out.println("ConfigTask kinds 1, 2: welcome=" + config.getString("welcome")
        + ", min fetch interval " + config.getSettings().minimumFetchIntervalSeconds + "s");
    ConfigCacheClient cache = new ConfigCacheClient();
    new ConfigTask(3, cache, new ConfigContainer(Collections.singletonMap("k", "v"), 42L)).call();
    System.out.println("ConfigTask kind 3: cached " + cache.get().values + " fetched at " + cache.get().fetchTimeMillis);

    String[] errors = new String[2];
    CountDownLatch latch = new CountDownLatch(2);
    new ProcessCallback(errors, 1, new ProcessFinisher(), latch).onCompleted(new GraphResponse(null, "token expired"));
    System.out.println("ProcessCallback after 1 of 2: " + Arrays.toString(errors) + ", latch " + latch.getCount());
    new ProcessCallback(errors, 0, new ProcessFinisher(), latch).onCompleted(new GraphResponse(new JSONObject().put("id", "7"), null));
    System.out.println("ProcessCallback after 2 of 2: " + Arrays.toString(errors) + ", latch " + latch.getCount());
    System.exit(0);
  }
}
