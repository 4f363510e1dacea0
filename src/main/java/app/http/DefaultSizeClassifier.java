package app.http;

import com.liulishuo.filedownloader.util.FileDownloadHelper.ConnectionCountAdapter;

/**
 * Default implementation of {@link ConnectionCountAdapter}.
 *
 */
public class DefaultSizeClassifier implements ConnectionCountAdapter {
	
/** The constant SIZE_1MB is 1024 * 1024. */
static final int SIZE_1MB = 1024 * 1024;
	
	/**
	 * Classify by file size.
	 *
	 * @param taskId the task id
	 * @param service the service
	 * @param userId the user id
	 * @param fileSizeInBytes the file size in bytes
	 * @return the int
	 */
	@Override
	public int determineConnectionCount(int taskId, String service, String userId,
		long fileSizeInBytes) {
		// The bands are half-open: exactly 1048576 bytes gives 2, and 100 MB or more gives 5.
		// Negative sizes give 1. The other parameters are ignored.
		if(fileSizeInBytes < 1L * SIZE_1MB) {
			return 1;
		} else if (fileSizeInBytes < 5L * SIZE_1MB) {
			return 2;
		} else if (fileSizeInBytes < 50L * SIZE_1MB) {
			return 3;
		} else if (fileSizeInBytes < 100L * SIZE_1MB) {
			return 4;
		} else {
			return 5;
		}
	}
}
