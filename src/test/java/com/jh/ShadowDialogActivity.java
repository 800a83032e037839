package com.jh;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/**
 * The host's managed dialogs as Android has them: Robolectric's showDialog asks only
 * onCreateDialog(int), where Android asks onCreateDialog(int, Bundle) first.
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	protected Dialog onCreateDialog(int id) {
		for (Class<?> c = realActivity.getClass(); c != Activity.class; c = c.getSuperclass()) {
			try {
				Method withArgs = c.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
				withArgs.setAccessible(true);
				return (Dialog) withArgs.invoke(realActivity, id, null);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
