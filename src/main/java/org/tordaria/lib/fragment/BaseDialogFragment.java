package org.tordaria.lib.fragment;

import android.app.DialogFragment;

/**
 * Base of the app's dialogs: a platform DialogFragment, shown with getFragmentManager().
 */
public class BaseDialogFragment extends DialogFragment {
}
