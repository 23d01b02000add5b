/*
 * An empty FileProvider subclass, usable as its own provider entry.
 */
package com.belretra.utils;

import androidx.core.content.FileProvider;

public class SWFileProvider extends FileProvider {
}
