// Stand-in for the consent library's FormError: the stand-in consent flow never fails, so it carries nothing.
package com.google.android.ump;

public class FormError {
}
