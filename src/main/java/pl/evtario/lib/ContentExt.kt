/*
 * Reads a raw resource's bytes and decodes them as UTF-8 text.
 */
package pl.evtario.lib

import android.content.Context
import java.nio.charset.StandardCharsets

 fun loadStringFromRaw(context: Context, rawId: Int): String {
    // use closes the resource stream once read, even if reading throws.
    return context.resources.openRawResource(rawId).use {
        val bytes = FileReader.read(it)
        String(bytes, StandardCharsets.UTF_8)
    }
}
