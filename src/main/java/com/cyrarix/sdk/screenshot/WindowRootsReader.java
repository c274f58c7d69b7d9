package com.cyrarix.sdk.screenshot;

import android.app.Activity;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.cyrarix.sdk.core.util.CyrarixLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads all visible window roots through reflection on private framework fields
 */
public class WindowRootsReader {

    /**
     * Any reflection failure is logged and yields an empty list, so callers treat it like no
     * visible windows.
     */
    public List<WindowRoot> readRoots(Activity foregroundActivity) {
        List<WindowRoot> roots;
        try {
            Object global = getGlobal(foregroundActivity.getWindowManager());
            roots = readRootsFrom(global);
        } catch (ReflectionException e) {
            CyrarixLogger.e(e);
            return Collections.emptyList();
        }

        if (roots.isEmpty()) {
            return Collections.emptyList();
        }

        // Offsetting runs before reordering; the order of the returned list is the draw order,
        // back to front.
        offsetToOrigin(roots);
        reorderWindows(roots);
        return roots;
    }

    public void offsetToOrigin(List<WindowRoot> roots) {
        // if root views have non-zero top-left, subtract it from their rects
        int rootTop = Integer.MAX_VALUE;
        int rootLeft = Integer.MAX_VALUE;
        for (WindowRoot root : roots) {
            Rect bounds = root.bounds;
            if (bounds.top < rootTop) {
                rootTop = bounds.top;
            }
            if (bounds.left < rootLeft) {
                rootLeft = bounds.left;
            }
        }
        for (WindowRoot root : roots) {
            root.bounds.offset(-rootLeft, -rootTop);
        }
    }

    public Object readField(String fieldName, Object target) throws IllegalAccessException, NoSuchFieldException {
        Field field = findField(fieldName, target.getClass());
        // Needed because the framework fields read here are not public.
        field.setAccessible(true);
        return field.get(target);
    }

    public Object getGlobal(WindowManager windowManager) throws ReflectionException {
        return readFieldChecked("mGlobal", windowManager);
    }

    public List<WindowRoot> readRootsFrom(Object global) throws ReflectionException {
        Object roots = readFieldChecked("mRoots", global);
        // mRoots and mParams are parallel lists; entry i of one describes entry i of the other, so
        // params must be at least as long as roots.
        List<WindowManager.LayoutParams> paramsList = (List<WindowManager.LayoutParams>) readFieldChecked("mParams", global);
        WindowManager.LayoutParams[] params = paramsList.toArray(new WindowManager.LayoutParams[paramsList.size()]);
        return collectVisibleRoots(((List<?>) roots).toArray(), params);
    }

    public List<WindowRoot> collectVisibleRoots(Object[] roots, WindowManager.LayoutParams[] params) throws ReflectionException {
        List<WindowRoot> visibleRoots = new ArrayList<WindowRoot>();
        for (int i = 0; i < roots.length; i++) {
            View view = (View) readFieldChecked("mView", roots[i]);
            // A null view is logged and skipped; a view that is not shown is skipped silently.
            if (view == null) {
                CyrarixLogger.e("null View stored as root in Global window manager, skipping");
            } else if (view.isShown()) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                // Bounds are in screen coordinates from the view's on-screen location and size.
                Rect bounds = new Rect(x, y, x + view.getWidth(), y + view.getHeight());
                WindowRoot root = new WindowRoot(view, bounds, params[i]);
                visibleRoots.add(root);
            }
        }
        return visibleRoots;
    }

    public void reorderWindows(List<WindowRoot> roots) {
        if (roots.size() <= 1) {
            return;
        }

        // The last window has nothing after it to move, hence the bound.
        for (int i = 0; i < roots.size() - 1; i++) {
            WindowRoot root = roots.get(i);
            if (!root.isApplication()) {
                continue;
            }

            IBinder token = root.getToken();
            if (token == null) {
                // A null token ends the whole pass, not just this window.
                return;
            }

            // move the base application window with the same token in front of this one
            for (int j = i + 1; j < roots.size(); j++) {
                WindowRoot baseRoot = roots.get(j);
                // Tokens are compared by identity; the matching base window is inserted at i, so
                // it is drawn below the application window it belongs to.
                if (baseRoot.isBaseApplication() && baseRoot.getToken() == token) {
                    roots.remove(baseRoot);
                    roots.add(i, baseRoot);
                    break;
                }
            }
        }
    }

    public Object readFieldChecked(String fieldName, Object target) throws ReflectionException {
        try {
            return readField(fieldName, target);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public Field findField(String fieldName, Class<?> rootClass) throws NoSuchFieldException {
        Class<?> clazz = rootClass;

        // Walks from the runtime class up, stopping before Object; a field in a subclass shadows
        // one of the same name in a superclass.
        while (clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                if (fieldName.equals(field.getName())) {
                    return field;
                }
            }
            clazz = clazz.getSuperclass();
        }

        throw new NoSuchFieldException("Field " + fieldName + " not found for class " + rootClass);
    }

    public static class ReflectionException extends Exception {
        public ReflectionException(Throwable cause) {
            super(cause);
        }
    }
}
