// Stands for a scrambled Facebook SDK callback that ViewPoster hands a posted target to.
package facebook.internal;

public interface PostCallback {
    void onPost(Object target);
}
