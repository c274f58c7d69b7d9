package facebook.internal;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import config.ConfigPayload;

import java.util.concurrent.Callable;

/**
 * Runs one of several deferred calls on its target, chosen by {@code kind}.
 */
public final class ConfigTask implements Callable {
  public final int kind;
  public final Object target;
  public final Object call;

  public ConfigTask(int kind, Object target, Object call) {
    this.kind = kind;
    this.target = target;
    this.call = call;
  }

  @Override
  public final Object call() throws Exception {
    Object argument = call;
    Object receiver = target;
    // Each branch casts receiver and argument to its own types, so a kind that does not match them
    // throws ClassCastException. Every branch returns null, so the Callable's result carries no
    // value.
    switch (kind) {
      case 0:
        CallableRunner.runTask((CallableRunner) receiver, (Callable) argument);
        return null;
      case 1:
        FirebaseRemoteConfig.setDefaults((FirebaseRemoteConfig) receiver,
            (ConfigPayload) argument);
        return null;
      case 2:
        FirebaseRemoteConfig.setConfigSettings((FirebaseRemoteConfig) receiver,
            (FirebaseRemoteConfigSettings) argument);
        return null;
      default:
        ConfigCacheClient.put((ConfigCacheClient) receiver,
            (ConfigContainer) argument);
        return null;
    }
  }
}
