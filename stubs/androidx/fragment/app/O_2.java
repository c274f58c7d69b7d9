// Stands for a scrambled androidx.fragment.app class (a Fragment; only its text form is used); androidx
// is not served on Maven Central.
package androidx.fragment.app;

public class O_2 {
}
