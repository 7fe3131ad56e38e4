package zalmevel.tools.enroll;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The time record of a licence (.tdat): the serial of its licence and the
 * start of the licence period in milliseconds, one per line.
 */
class TDat {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int PERIOD = 365;

	private final String serial;
	private final long start;

	/** Starts the licence period of a newly registered licence now. */
	TDat(ZDat zdat, File tdatFile) throws IOException {
		serial = zdat.getSerial();
		start = System.currentTimeMillis();
		Files.write(tdatFile.toPath(), (serial + "\n" + start).getBytes(MyCharset.CHARSET));
	}

	/** Reads an existing record. */
	TDat(File tdatFile) throws IOException, IllegalKeyException {
		String[] fields = new String(Files.readAllBytes(tdatFile.toPath()), MyCharset.CHARSET).split("\n");
		try {
			serial = fields[0].trim();
			start = Long.parseLong(fields[1].trim());
		} catch (RuntimeException e) {
			throw new IllegalKeyException();
		}
	}

	/**
	 * @return the days left in the licence period, "###" for a licence that
	 *         never expires, "0" for a record of another licence or a clock
	 *         set back before the start
	 */
	String getDaysLeft(ZDat zdat) {
		if (zdat.neverExpires()) {
			return "###"; //$NON-NLS-1$
		}
		long now = System.currentTimeMillis();
		if (!serial.equals(zdat.getSerial()) || now < start) {
			return "0"; //$NON-NLS-1$
		}
		return String.valueOf(Math.max(0, PERIOD - (now - start) / DAY));
	}
}
