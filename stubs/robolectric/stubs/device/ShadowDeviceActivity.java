package stubs.device;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the device stand-in: managed dialogs go through Android's own Activity.showDialog
 * (onCreateDialog(id, args), the dialog's onCreate, onPrepareDialog(id, dialog, args), show), as
 * on a device, where Robolectric's default skips the dialog's onCreate and the two-argument forms.
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {
	@RealObject
	private Activity mActivity;

	@Override
	@Implementation
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Override
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return Shadow.directlyOn(mActivity, Activity.class, "showDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
	}
}
