/*
 * Holds one package-level mutable nullable string, initially null, shared program-wide.
 */
package androidx.compose.ui.graphics.vector

var compatValue: String? = null
