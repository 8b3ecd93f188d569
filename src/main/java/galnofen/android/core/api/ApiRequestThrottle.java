/*
 * Queues API requests and hands them to a listener according to a throttle state derived from the
 * screen, start, server-throttle and network flags. Each submit, network change or screen change
 * calls run, which computes the state once and then sends, fails or keeps each queued request
 * according to its type. Kept requests wait for the next such trigger. start and stop also resume
 * or pause the NopTask countdown, and each API result resets it.
 */
package galnofen.android.core.api;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.plugin.callbacks.ScreenStatusChangeCallback;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;

public class ApiRequestThrottle extends ApiRequestContainer implements
		ScreenStatusChangeCallback, NetworkStatusChangeCallback {

	private final ApiRequestThrottleListener apiRequestThrottleListener;
	private NetworkStatus networkStatus;
	private final NopTask nop;
	private boolean start;
	private final int maxConcurrencyLevel = 2;
	/**
	 * Set while run iterates; synchronized lets the same thread re-enter, so without this flag a
	 * nested run started from a listener callback would iterate the queue while the outer loop
	 * still holds its iterator.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);
	private boolean screenOn = true;
	private boolean serverThrottle = false;

	public ApiRequestThrottle(
			ApiRequestThrottleListener apiRequestThrottleListener,
			GalnofenContext galnofenContext, NopTask nopTask) {
		super();
		this.apiRequestThrottleListener = apiRequestThrottleListener;
		this.nop = nopTask;
		this.networkStatus = galnofenContext.getNetworkStatus();
		// Begins stopped, so until start is called non-init requests are held as InitMissing and
		// the countdown is paused.
		stop();
	}

	public void start() {
		start = true;
		this.nop.getCountdown().resume();
	}

	public void stop() {
		start = false;
		this.nop.getCountdown().pause();
	}

	public void startServerThrottle() {
		serverThrottle = true;
	}

	public void stopServerThrottle() {
		serverThrottle = false;
	}

	public void submit(ApiRequest apiRequest) {
		// The contains check keeps only one copy of an equal request in the queue.
		synchronized (super.apiRequests) {
			if (!super.contains(apiRequest))
				super.add(apiRequest);
		}
		this.run();
	}

	/**
	 * Checks run in priority order, so an off screen wins over every other flag; for example
	 * screen on, started, no server throttle, no WiFi but WWAN gives LowBandwidth, and no
	 * connection at all leaves NoBandwidth.
	 */
	public ThrottleState throttleState() {
		networkStatus.update();
		ThrottleState throttleState = ThrottleState.NoBandwidth;

		if (!screenOn) {
			throttleState = ThrottleState.Hibernate;
		} else if (!start) {
			throttleState = ThrottleState.InitMissing;
		} else if (serverThrottle) {
			throttleState = ThrottleState.ServerThrottle;
		} else if (networkStatus.isWifiAvailable()) {
			// Full speed for WiFi
			throttleState = ThrottleState.HighBandwidth;
		} else if (networkStatus.isWWANAvailable()) {
			// Lower speed for 3G/2G
			throttleState = ThrottleState.LowBandwidth;
		} else if (networkStatus.isOnline()) {
			// Assume that us not connected to wifi or 3G/2G mean we are
			// connected to LAN, full speed.
			throttleState = ThrottleState.HighBandwidth;
		}

		return throttleState;
	}

	@Override
	public void onNetworkStatusChange(NetworkStatus networkStatus) {
		this.networkStatus = networkStatus;
		this.run();
	}

	@Override
	public void onScreenStatusChange(boolean isScreenOn) {
		screenOn = isScreenOn;
		this.run();
	}

	public void onApiSuccess(ApiRequest apiRequest, ApiResponse apiResponse) {
		nop.getCountdown().reset();
	}

	public void onApiFail(ApiRequest apiRequest) {
		nop.getCountdown().reset();
	}

	public void run() {
		synchronized (super.apiRequests) {
			if (!running.get()) {
				running.set(true);
				Iterator<ApiRequest> itr = super.apiRequests.iterator();
				ApiRequest apiRequest;
				ThrottleState throttleState = throttleState();
				while (itr.hasNext()) {
					apiRequest = itr.next();

					if (apiRequest != null) {
						switch (apiRequest.getType()) {
						// Init requests go out in every state except NoBandwidth, including
						// Hibernate, InitMissing and ServerThrottle.
						case InitApi:
							switch (throttleState) {
							case NoBandwidth:
								break;
							default:
								itr.remove();
								// Send Init ApiRequest Instantly
								apiRequestThrottleListener
										.executeApiRequest(apiRequest);
							}
							break;
						case Discardable:
							switch (throttleState) {
							case NoBandwidth:
							case Hibernate:
							case InitMissing:
								break;
							// Server throttling drops discardable requests through the failure
							// path, while other non-init types keep being sent in this state.
							case ServerThrottle:
								itr.remove(); // Server Throttle
												// encounter, fail
												// discardable requests
								apiRequestThrottleListener
										.failApiRequest(apiRequest);
								break;
							default:
								itr.remove(); // Any bandwidth allows sending
								apiRequestThrottleListener
										.executeApiRequest(apiRequest);
							}
							break;
						default:
							switch (throttleState) {
							case NoBandwidth:
							case Hibernate:
							case InitMissing:
								break;
							default:
								itr.remove();
								// Send ApiRequest Instantly
								apiRequestThrottleListener
										.executeApiRequest(apiRequest);
							}
							break;
						}
					}
				}
				running.set(false);
			}
		}
	}

	enum ThrottleState {
		HighBandwidth, LowBandwidth, NoBandwidth, ServerThrottle, Hibernate, InitMissing
	}
}
