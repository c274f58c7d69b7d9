// Stands for a scrambled Facebook SDK helper that posts a target to a callback.
package facebook.internal;

public final class ViewPoster {
    private ViewPoster() {
    }

    public static void post(Object target, PostCallback callback) {
        callback.onPost(target);
    }
}
