package target;

/** What a request targets; facebook.internal.ProviderTypeMap switches on its ordinals. */
public enum TargetKind {
  NATIVE_APP,
  WEB
}
