/*
 * Stand-in for the SWAS embedded HTTP server library, which no registry serves: an output stream
 * whose toString() gives what was written to it.
 */
package com.muscariello.swas.utils;

import java.io.ByteArrayOutputStream;

public class StringOutputStream extends ByteArrayOutputStream {
}
