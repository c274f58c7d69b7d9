/*
 * Builds a switch table sized to TargetKind's constant count that maps ordinal 1 to case 1; other
 * slots stay 0.
 */
package facebook.internal;

import target.TargetKind;

/** Switch table for {@link TargetKind} ordinals. */
public abstract class ProviderTypeMap {
  public static final int[] $SwitchMap$target$TargetKind;

  static {
    int[] ordinals = new int[TargetKind.values().length];
    try {
      ordinals[1] = 1;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$target$TargetKind = ordinals;
  }
}
