// Stand-in for Printooth's DefaultConverter (not served here): a replacement written for this
// build. The text converter of the project's command set: ASCII characters pass as they are, any
// other character prints as '?'.
package com.mazenrashed.printooth.utilities;

import codec.ByteEncoder;

public class DefaultConverter extends ByteEncoder {

    @Override
    public byte encodeChar(char c) {
        return c < 0x80 ? (byte) c : (byte) '?';
    }
}
