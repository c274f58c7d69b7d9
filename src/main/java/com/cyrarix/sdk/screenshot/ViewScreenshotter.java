package com.cyrarix.sdk.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyrarix.sdk.core.util.CyrarixLogger;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Takes a screenshot of the activity, its dialogs and other visible windows
 */
public final class ViewScreenshotter {

    /**
     * PixelCopy completions for surface views are delivered on a thread of their own, since the UI
     * thread waits for them.
     */
    public final HandlerThread copyThread = new HandlerThread("Surface copy thread");
    public final Handler handler;
    public final WindowRootsReader rootsReader = new WindowRootsReader();

    public ViewScreenshotter() {
        copyThread.start();
        handler = new Handler(copyThread.getLooper());
    }

    public Bitmap capture(Activity activity) {
        List<WindowRoot> roots = rootsReader.readRoots(activity);
        if (roots.isEmpty()) {
            CyrarixLogger.d("Root views are not found");
            return null;
        }

        // Roots were already shifted to the origin, so the furthest right and bottom edges give a
        // bitmap that covers every window.
        int width = Integer.MIN_VALUE;
        int height = Integer.MIN_VALUE;
        for (WindowRoot root : roots) {
            if (root.bounds.right > width) {
                width = root.bounds.right;
            }
            if (root.bounds.bottom > height) {
                height = root.bounds.bottom;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        try {
            drawOnUiThread(activity, roots, bitmap);
        } catch (Exception e) {
            CyrarixLogger.e(e);
            return null;
        }

        return bitmap;
    }

    /*
     * Draws the root views into the bitmap on the UI thread and blocks until it is done
     */
    public void drawOnUiThread(Activity activity, final List<WindowRoot> roots, final Bitmap bitmap) {
        final AtomicReference<Exception> exception = new AtomicReference<Exception>();
        final CountDownLatch latch = new CountDownLatch(1);
        
        // On the UI thread runOnUiThread runs the task at once and await returns immediately; from
        // any other thread the caller blocks until the main looper runs it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    drawAll(roots, bitmap);
                } catch (Exception e) {
                    exception.set(e);
                } finally {
                    latch.countDown();
                }
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, bypassing the caught path in capture's declared
            // types.
            throw sneakyThrow(e);
        }

        Exception drawException = exception.get();
        if (drawException != null) {
            // A drawing failure from the UI thread is rethrown on the caller's thread, where
            // capture turns it into a null result.
            throw sneakyThrow(drawException);
        }
    }

    public void drawAll(List<WindowRoot> roots, Bitmap bitmap) {
        for (WindowRoot root : roots) {
            drawRoot(root, bitmap);
        }
    }

    public void drawRoot(WindowRoot root, Bitmap bitmap) {
        // Dimming fills the whole bitmap with black at alpha dimAmount*255, e.g. 0.6 gives 153,
        // darkening the windows drawn before this one.
        if ((root.params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
            Canvas canvas = new Canvas(bitmap);
            int dimValue = (int) (root.params.dimAmount * 255);
            canvas.drawARGB(dimValue, 0, 0, 0);
        }

        // A separate canvas keeps the translation below from affecting the dim fill.
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(root.bounds.left, root.bounds.top);
        root.view.draw(canvas);

        // PixelCopy for a SurfaceView exists only from API 24; below that, surface contents are
        // missing from the screenshot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (root.view instanceof ViewGroup) {
                drawSurfaces((ViewGroup) root.view, canvas);
            }
        }
    }

    /**
     * Draws views of type {@link android.view.SurfaceView} on the root's canvas
     */
    public void drawSurfaces(ViewGroup viewGroup, Canvas canvas) {
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof SurfaceView) {
                copySurface((SurfaceView) view, canvas);
            } else if (view instanceof ViewGroup) {
                drawSurfaces((ViewGroup) view, canvas);
            }
        }
    }

    public void copySurface(SurfaceView surfaceView, Canvas canvas) {
        // The surface is copied at its own size, and drawn at its place in the window once the
        // copy has finished.
        Bitmap surface = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
        final CountDownLatch latch = new CountDownLatch(1);
        PixelCopy.request(surfaceView, surface, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                // result ignored
                latch.countDown();
            }
        }, handler);
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        int[] location = new int[2];
        surfaceView.getLocationInWindow(location);
        canvas.drawBitmap(surface, location[0], location[1], null);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original exception propagates
        // unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }

}
