/*
 * Builds a two-line memory report from native heap figures in Debug and Java heap figures in
 * Runtime, then shows it as a short Toast.
 */
package com.cydara.util.status;

import android.content.Context;
import android.os.Debug;
import android.widget.Toast;

import java.text.DecimalFormat;

public class MemoryStatus {

	public static void heapMonitor(Context context) {
		// Dividing by 1048576 (2^20) turns bytes into MB, e.g. 3145728 bytes formats as 3.00.
		Double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize())
				/ Double.valueOf((1048576));
		Double available = Double.valueOf(Debug.getNativeHeapSize())
				/ 1048576.0;
		Double free = Double.valueOf(Debug.getNativeHeapFreeSize()) / 1048576.0;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Heap native: allocated: " + df.format(allocated) + "MB"
				+ " of " + df.format(available) + "MB " + "("
				+ df.format(free) + "MB free)");
		strBuf.append("\n");
		// Here "allocated" is totalMemory, the heap the VM currently holds, and "of" is maxMemory,
		// the most it may grow to.
		strBuf.append("Memory: allocated: "
				+ df
						.format(Double.valueOf(Runtime.getRuntime()
								.totalMemory() / 1048576.0))
				+ "MB"
				+ " of "
				+ df.format(Double.valueOf(Runtime.getRuntime().maxMemory() / 1048576.0))
				+ "MB"
				+ " ("
				+ df
						.format(Double.valueOf(Runtime.getRuntime()
								.freeMemory() / 1048576.0)) + "MB free)");

		String msg = strBuf.toString();
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
		strBuf.setLength(0);
	}
}
