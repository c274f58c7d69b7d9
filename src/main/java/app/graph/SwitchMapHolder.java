package app.graph;

import settings.Mode;

// Maps enum ordinals to switch case indices.
public abstract class SwitchMapHolder {
   public static final int[] $SwitchMap$settings$Mode;

   static {
      int[] ordinals = new int[Mode.values().length];
      try {
         // Only ordinal 1 maps to case 1. Every other entry stays 0, the default branch.
         ordinals[1] = 1;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$settings$Mode = ordinals;
   }
}
