/*
 * Creates a LocationTracker in setup and listens to both the tracker and the PermissionManager
 * singleton. Tracker callbacks become location and tracking-status events, and start and stop pass
 * straight through to the tracker. The request handlers turn mock location on and off, report
 * whether both location permissions are granted, and return the current location. A
 * force-permissions request queues its responder and starts a permission request with this
 * monitor's request code; when the user answers, every queued responder gets the same result.
 */
package com.cyrarix.sdk.monitors.location;

import android.Manifest;
import android.location.Location;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.R;
import com.cyrarix.sdk.activity.permission.PermissionActivity;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.location.events.LocationUpdatedEvent;
import com.cyrarix.sdk.location.events.TrackingStatusEvent;
import com.cyrarix.sdk.location.requests.EnableMockRequest;
import com.cyrarix.sdk.location.requests.ForcePermissionsRequest;
import com.cyrarix.sdk.location.requests.GetAuthStatusRequest;
import com.cyrarix.sdk.location.requests.StopMockingRequest;
import com.cyrarix.sdk.location.requests.UpdateLocationRequest;
import com.cyrarix.sdk.location.tracker.LocationTracker;
import com.cyrarix.sdk.location.tracker.MockLocationDisabledException;
import com.cyrarix.sdk.location.tracker.ResolutionException;
import com.cyrarix.sdk.location.tracker.TrackerFactory;
import com.cyrarix.sdk.location.tracker.TrackerListener;
import com.cyrarix.sdk.permission.PermissionListener;
import com.cyrarix.sdk.permission.PermissionManager;
import com.cyrarix.sdk.permission.PermissionResult;
import com.cyrarix.sdk.permissions.PermissionChecker;
import com.cyrarix.sdk.permissions.PermissionRequest;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Streams the device location and its availability, sets and ends mock locations, and asks for the
 * location permissions through PermissionActivity.
 */
public final class LocationMonitor extends Monitor implements TrackerListener, PermissionListener {

    /**
     * Permission results are matched on this code; answers carrying any other code are ignored by
     * this monitor.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public final TrackerFactory trackerFactory;
    /**
     * Null until setup runs, so start, stop and every handler rely on setup having been called
     * first.
     */
    public LocationTracker tracker;
    /**
     * force-permissions replies waiting for the user's answer.
     */
    public final Queue<AnsRequestResponder<ForcePermissionsRequest.ForcePermissionsResponse>> permissionReplies =
            new ConcurrentLinkedQueue<>();

    public LocationMonitor(TrackerFactory trackerFactory) {
        this.trackerFactory = trackerFactory;
    }

    @Override
    public String getId() {
        return "location-monitor";
    }

    @Override
    public void setup() {
        // The tracker's listener is set right away, so location and availability changes reach
        // this monitor once the tracker starts.
        tracker = trackerFactory.createTracker(getContext());
        tracker.setListener(this);
        // Registered in setup and never removed in this class, so the monitor keeps receiving
        // permission results even while stopped.
        PermissionManager.getInstance().addListener(this);

        on(EnableMockRequest.class, new AnsRequestHandler<EnableMockRequest, EnableMockRequest.EnableMockResponse>() {
            @Override
            public void handle(int requestId, EnableMockRequest request, AnsRequestResponder<EnableMockRequest.EnableMockResponse> responder) {
                try {
                    tracker.enableMock(request);
                    responder.respond(new EnableMockRequest.EnableMockResponse(true));
                } catch (MockLocationDisabledException e) {
                    // A disabled mock location is reported as a false result instead of an error,
                    // so the frontend gets a normal reply either way.
                    responder.respond(new EnableMockRequest.EnableMockResponse(false));
                }
            }
        });
        on(StopMockingRequest.class, new AnsRequestHandler<StopMockingRequest, StopMockingRequest.StopMockingResponse>() {
            @Override
            public void handle(int requestId, StopMockingRequest request, AnsRequestResponder<StopMockingRequest.StopMockingResponse> responder) {
                try {
                    tracker.disableMock();
                    responder.respond(new StopMockingRequest.StopMockingResponse(true));
                } catch (MockLocationDisabledException e) {
                    responder.respond(new StopMockingRequest.StopMockingResponse(false));
                }
            }
        });
        on(GetAuthStatusRequest.class, new AnsRequestHandler<GetAuthStatusRequest, GetAuthStatusRequest.GetAuthStatusResponse>() {
            @Override
            public void handle(int requestId, GetAuthStatusRequest request, AnsRequestResponder<GetAuthStatusRequest.GetAuthStatusResponse> responder) {
                // True only if every permission in PERMISSIONS, coarse and fine, is granted.
                responder.respond(new GetAuthStatusRequest.GetAuthStatusResponse(
                        PermissionChecker.areAllGranted(getContext(), PERMISSIONS)));
            }
        });
        on(UpdateLocationRequest.class, new AnsRequestHandler<UpdateLocationRequest, UpdateLocationRequest.UpdateLocationResponse>() {
            @Override
            public void handle(int requestId, UpdateLocationRequest request, AnsRequestResponder<UpdateLocationRequest.UpdateLocationResponse> responder) {
                try {
                    Location location = tracker.getLocation();
                    // A null location from the tracker is sent back as an error, not as an empty
                    // response.
                    if (location == null) {
                        responder.error("Location is not available");
                    } else {
                        responder.respond(new UpdateLocationRequest.UpdateLocationResponse(location));
                    }
                } catch (ResolutionException e) {
                    // The user is shown the settings change that makes the location available.
                    PermissionActivity.launchLocationSettings(getContext(), e.pendingIntent);
                    // The request is failed at once, without waiting for the user to act on the
                    // settings screen.
                    responder.error("Location settings must be changed");
                }
            }
        });
        on(ForcePermissionsRequest.class, new AnsRequestHandler<ForcePermissionsRequest, ForcePermissionsRequest.ForcePermissionsResponse>() {
            @Override
            public void handle(int requestId, ForcePermissionsRequest request, AnsRequestResponder<ForcePermissionsRequest.ForcePermissionsResponse> responder) {
                // The responder is queued before the permission request is made, so an answer that
                // arrives quickly still finds it. Each force-permissions request starts its own
                // permission request, but the first answer with this code replies to every
                // responder queued by then.
                permissionReplies.add(responder);
                PermissionManager.requestPermission(getContext(), new PermissionRequest(
                        getContext().getString(R.string.location_permission_rationale), PERMISSION_REQUEST_CODE, PERMISSIONS));
            }
        });
    }

    @Override
    public void start() {
        // Starting sets off tracker updates, which come back through onLocationChanged and
        // onAvailabilityChanged.
        tracker.start();
    }

    @Override
    public void stop() {
        tracker.stop();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each tracker update is forwarded as its own event, with nothing cached here.
        sendEvent(new LocationUpdatedEvent(location));
    }

    @Override
    public void onAvailabilityChanged(boolean available) {
        sendEvent(new TrackingStatusEvent(available));
    }

    @Override
    public void onPermissionGranted(PermissionResult permissionResult) {
        // Uses the code carried in the result, while onPermissionDenied receives the code
        // directly; both lead to the same drain of the queue.
        if (permissionResult.requestCode == PERMISSION_REQUEST_CODE) {
            answerPermissionRequests(true);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            answerPermissionRequests(false);
        }
    }

    /**
     * Drains the queue and sends the same granted value to each waiting responder. The queue is
     * concurrent, so it can be filled by request handlers and emptied by permission callbacks on
     * different threads. When the queue is empty nothing is sent.
     */
    private void answerPermissionRequests(boolean granted) {
        AnsRequestResponder<ForcePermissionsRequest.ForcePermissionsResponse> responder;
        // poll removes each responder as it is answered, so no request is answered twice; a
        // responder added during the drain is answered in the same loop.
        while ((responder = permissionReplies.poll()) != null) {
            responder.respond(new ForcePermissionsRequest.ForcePermissionsResponse(granted));
        }
    }
}
