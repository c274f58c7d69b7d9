// Stands for androidx.fragment.app.Fragment (only its text form is used); androidx is not served on
// Maven Central.
package androidx.fragment.app;

public class Fragment {
}
