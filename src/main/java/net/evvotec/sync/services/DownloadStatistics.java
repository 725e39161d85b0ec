package net.evvotec.sync.services;

/**
 * Count and total size of the downloads that finished since the last reset.
 */
final class DownloadStatistics {
	private int count;
	private long size;

	static int getCount(DownloadStatistics statistics) {
		return statistics.count;
	}

	static void setCount(DownloadStatistics statistics, int count) {
		statistics.count = count;
	}

	static long getSize(DownloadStatistics statistics) {
		return statistics.size;
	}

	static void setSize(DownloadStatistics statistics, long size) {
		statistics.size = size;
	}

	final void reset() {
		count = 0;
		size = 0L;
	}
}
