package JP.co.obnevio.caddies.golf.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * Generates ids from a counter followed by a digest of the start time,
 * the user name, a random number and the local host address.
 */
public class UUID {

/**
 * Produce the next ID
 */
	public static String nextId() {
		StringBuilder buf=new StringBuilder(40);
		long next;

		synchronized (UUID.class) {
			next=counter++;
		}

		// Counter in base 36 followed by the shared suffix; counter 35 gives "z" and then the
		// suffix.
		buf.append(Long.toString(next, 36));
		buf.append(suffix);

		return buf.toString();
	}

/**
 * Private part behind the interface
 */
	private UUID() {
		// noop
	}

	private static long counter=0L;

	private static String startTime;
	private static String userHash;
	private static String randomPart;
	private static String hostPart;

	private static final String suffix;

/**
 * Initialize key strings as soon as possible.
 */
	static {
		startTime=Long.toString(System.nanoTime(), 36);

		userHash=Long.toString(System.getProperty("user.name").hashCode(),36);

		String host;
		try {
			host=InetAddress.getLocalHost().getHostAddress();
			StringDigest digest;
			digest=new StringDigest(host);
			digest.compute();
			hostPart=digest.getDigest();
		} catch( UnknownHostException ex ) {
			// An unresolvable host falls back to a digest of thread count, OS version, user name
			// and Java version.
			hostPart=fallbackKey();
		}

		randomPart=Long.toString(new Random(System.currentTimeMillis()).nextInt(),36);

		// Digest the whole thing
		StringBuilder buf = new StringBuilder();
		buf.append(startTime);
		buf.append(userHash);
		buf.append(randomPart);
		buf.append(hostPart);

		StringDigest digest=new StringDigest(buf.toString());
		digest.compute();
		// The hyphen separates the counter from the digest in each id.
		suffix="-"+digest.getDigest();
	}

	// Used when the local host address cannot be resolved.
	private static String fallbackKey() {
		StringBuilder buf = new StringBuilder();
		buf.append(  Thread.activeCount());
		buf.append(	 System.getProperty("os.version")
		  				  	  	   );
		buf.append(	 System.getProperty("user.name")
		  				  	  	   );
		buf.append(	 System.getProperty("java.version")
		  				  	  	   );
		StringDigest digest = new StringDigest(buf.toString());
		digest.compute();
		return digest.getDigest();
	}

}
