package settings;

/** A setting's mode; app.graph.SwitchMapHolder switches on its ordinals. */
public enum Mode {
  OFF,
  ON
}
