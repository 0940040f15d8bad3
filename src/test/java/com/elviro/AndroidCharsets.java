/*
 * Provides a charset whose only name is UTF_8, with no aliases, and delegates containment,
 * decoding and encoding to the JVM's standard UTF-8. charsetForName matches that name ignoring
 * case and returns null for any other name, leaving those lookups to other providers.
 */
package com.elviro;
import java.nio.charset.*;
import java.nio.charset.spi.CharsetProvider;
import java.util.*;
/** Host side: accepts the charset name "UTF_8", as Android does. */
public class AndroidCharsets extends CharsetProvider {
    static final Charset UTF_8 = new Charset("UTF_8", null) {
        public boolean contains(Charset cs) { return StandardCharsets.UTF_8.contains(cs); }
        public CharsetDecoder newDecoder() { return StandardCharsets.UTF_8.newDecoder(); }
        public CharsetEncoder newEncoder() { return StandardCharsets.UTF_8.newEncoder(); }
    };
    public Iterator<Charset> charsets() { return Collections.singleton(UTF_8).iterator(); }
    public Charset charsetForName(String name) { return "UTF_8".equalsIgnoreCase(name) ? UTF_8 : null; }
}
