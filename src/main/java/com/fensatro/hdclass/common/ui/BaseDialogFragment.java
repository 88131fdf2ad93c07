/*
 * Empty abstract base that the dialog fragments here extend, adding nothing to DialogFragment.
 */
package com.fensatro.hdclass.common.ui;

import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {}
