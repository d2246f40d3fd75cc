/*
 * Extends FileProvider without adding anything, giving the app its own provider class.
 */
package com.sc.clgg.utils;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
