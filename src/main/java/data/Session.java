package data;

import java.io.Serializable;
import java.util.Objects;

/**
 * The value a SessionStore keeps: an id and its value. Immutable, so its hash never changes once
 * stored.
 */
public final class Session implements Serializable {
   private static final long serialVersionUID = 1L;
   private final String id;
   private final String value;

   public Session(String id, String value) {
      this.id = id;
      this.value = value;
   }

   public final String getId() {
      return this.id;
   }

   public final String getValue() {
      return this.value;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof Session && Objects.equals(this.id, ((Session)other).id) && Objects.equals(this.value, ((Session)other).value);
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.id, this.value);
   }

   @Override
   public String toString() {
      return "Session(" + this.id + ", " + this.value + ")";
   }
}
