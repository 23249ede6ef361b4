package stubs.engine;

import com.galsario.remote.utils.SystemInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the engine stand-in (see Engine): the device's own system properties, "" when unset.
 */
@Implements(SystemInfo.class)
public class ShadowSystemInfo {

	@Implementation
	protected static String getProperty(String strName) {
		return android.os.SystemProperties.get(strName, "");
	}
}
