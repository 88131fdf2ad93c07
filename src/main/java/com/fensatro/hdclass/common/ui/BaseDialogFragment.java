package com.fensatro.hdclass.common.ui;

/**
 * Common parent of the dialog fragments in this package.
 */
public abstract class BaseDialogFragment extends android.support.v4.a.h {}
