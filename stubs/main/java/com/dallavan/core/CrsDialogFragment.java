/*
 * Stand-in for the app maker's ad library (com.dallavan.core): a small replacement written from
 * this app's calls. Ads are not rebuilt here.
 */
package com.dallavan.core;

import androidx.fragment.app.DialogFragment;

/**
 * The library's promotion dialog; here a plain, empty dialog.
 */
public class CrsDialogFragment extends DialogFragment {
}
