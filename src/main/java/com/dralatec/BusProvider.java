package com.dralatec;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the process. It accepts posts from any thread, so events posted by a
 * worker thread reach their subscribers on that thread.
 */
public final class BusProvider {
	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
