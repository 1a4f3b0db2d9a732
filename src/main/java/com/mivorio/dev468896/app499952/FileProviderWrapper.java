/*
 * An empty FileProvider subclass; all behaviour comes from the support library.
 */
package com.mivorio.dev468896.app499952;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider
{
}
