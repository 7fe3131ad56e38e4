package zalmevel.tools;

import java.util.logging.Logger;

import zalmevel.ZalmeVel;

/**
 * Logs how long the start-up steps take.
 */
public final class Benchmark {
	private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());
	private static long start = System.currentTimeMillis();

	private Benchmark() {
	}

	/** Starts the clock. */
	public static void reset() {
		start = System.currentTimeMillis();
	}

	/** Logs the time since {@link #reset()} under a label. */
	public static void split(String label) {
		logger.info(label + ": " + (System.currentTimeMillis() - start) + " ms");
	}
}
