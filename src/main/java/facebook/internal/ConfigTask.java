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
  public final Object argument;

  public ConfigTask(int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final Object call() throws Exception {
    // Each branch casts target and argument to its own types, so a kind that does not match them
    // throws ClassCastException. Every branch returns null, so the Callable's result carries no
    // value.
    switch (kind) {
      case 0:
        CallableRunner.runTask((CallableRunner) target, (Callable) argument);
        return null;
      case 1:
        FirebaseRemoteConfig.setDefaults((FirebaseRemoteConfig) target,
            (ConfigPayload) argument);
        return null;
      case 2:
        FirebaseRemoteConfig.setConfigSettings((FirebaseRemoteConfig) target,
            (FirebaseRemoteConfigSettings) argument);
        return null;
      default:
        ConfigCacheClient.put((ConfigCacheClient) target,
            (ConfigContainer) argument);
        return null;
    }
  }
}
