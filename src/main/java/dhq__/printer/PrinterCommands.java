/*
 * Concrete command set whose create methods each return a new two-byte array, which the base
 * constructor caches. Static byte settings and a three-byte charset table are exposed through
 * static getters. The nested CommandAccessor forwards to those same getters, so any accessor
 * instance reports the current static values.
 */
package dhq__.printer;

import com.mazenrashed.printooth.utilities.DefaultPrintingImagesHelper;
import com.mazenrashed.printooth.utilities.PrintingImagesHelper;
import codec.ByteEncoder;
import com.mazenrashed.printooth.utilities.DefaultConverter;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class PrinterCommands extends PrinterCommandSet {
    public static byte fontSize = 2;
    public static final byte underline = 0;
    public static byte bold = 1;
    public static byte italic = 1;
    public static final byte reverse = 0;
    public static byte align = 1;
    public static final byte invert = 0;
    public static byte widthSize = 60;
    public static byte heightSize = 30;
    public static byte lineHeight = 10;
    public static final byte strike = 0;
    public static final byte codePage = 0;
    public static byte cutMode = 17;
    public static byte feedMode = 34;
    public static final byte doubleWidth = 0;
    /**
     * Built during static initialization; the marker argument is only there to select a
     * constructor and is ignored.
     */
    public static final CommandAccessor accessor = new CommandAccessor(null);

    static {

        // This block runs after the field initializers above, so these assignments decide the
        // values the settings hold once the class is ready. Editing only an initializer above
        // changes nothing while these lines remain. The non-final settings can still be
        // overwritten later, and the getters then return the new values.
        PrinterCommands.fontSize = (byte) 2;
        PrinterCommands.bold = (byte)1;
        PrinterCommands.italic = (byte)1;
        PrinterCommands.align = (byte)1;
        PrinterCommands.widthSize = (byte)60;
        PrinterCommands.heightSize = (byte)30;
        PrinterCommands.lineHeight = (byte)10;
        // The blank final charsetTable must be assigned exactly once in static initialization, and
        // this is that place. Every caller of getCharsetTable receives this one shared array.
        charsetTable = new byte[] { 27, 33, 8 };
        PrinterCommands.cutMode = (byte)17;
        PrinterCommands.feedMode = (byte)34;
    }

    public static byte[] getCharsetTable() {
        return PrinterCommands.charsetTable;
    }

    public static final byte getFeedMode() {
        return feedMode;
    }

    public static final byte getCutMode() {
        return cutMode;
    }

    public static final byte getCodePage() {
        return codePage;
    }

    public static final byte getStrike() {
        return strike;
    }

    public static final byte getLineHeight() {
        return lineHeight;
    }

    public static final byte getHeightSize() {
        return heightSize;
    }

    public static final byte getWidthSize() {
        return widthSize;
    }

    public static final byte getInvert() {
        return invert;
    }

    public static final byte getAlign() {
        return align;
    }

    public static final byte getBold() {
        return bold;
    }

    /**
     * underline is a final constant, so this always returns 0. Likewise, strike, codePage, invert,
     * doubleWidth and reverse never change.
     */
    public static final byte getUnderline() {
        return underline;
    }

    public static final byte getFontSize() {
        return fontSize;
    }

    public static final byte getDoubleWidth() {
        return doubleWidth;
    }

    public static final byte getItalic() {
        return italic;
    }

    public static final byte getReverse() {
        return reverse;
    }

    public static final byte[] charsetTable;

    /**
     * Each call builds a new array holding only the command bytes, with no parameter byte
     * appended.
     */
    @Override
    public byte[] createInitializeCommand() {
        return new byte[]{27, 64};
    }

    @Override
    public byte[] createJustifyCommand() {
        return new byte[]{27, 97};
    }

    @Override
    public byte[] createSpacingCommand() {
        return new byte[] {27, 51};
    }

    @Override
    public byte[] createSizeCommand() {
        return new byte[]{29, 33};
    }

    @Override
    public byte[] createBoldCommand() {
        return new byte[]{27, 69};
    }

    @Override
    public byte[] createFeedCommand() {
        return new byte[]{27, 100};
    }

    @Override
    public byte[] createUnderlineCommand() {
        return new byte[]{27, 45};
    }

    @Override
    public byte[] createCodeTableCommand() {
        return new byte[]{27, 116};
    }

    @Override
    public PrintingImagesHelper createImagesHelper() {
        // Each command set gets its own images helper and text converter.
        return new DefaultPrintingImagesHelper();
    }

    @Override
    public ByteEncoder createTextConverter() {
        return new DefaultConverter();
    }

    /**
     * Holds no state of its own; every method reads the static settings at the moment it is
     * called.
     */
    public static final class CommandAccessor {

        public CommandAccessor() {
        }

        /**
         * The marker is ignored; the static accessor field passes null here.
         */
        public CommandAccessor(DefaultConstructorMarker marker) {
            this();
        }

        public final byte getBold() {
            return PrinterCommands.getBold();
        }

        public final byte getUnderline() {
            return PrinterCommands.getUnderline();
        }

        public final byte getFontSize() {
            return PrinterCommands.getFontSize();
        }

        public final byte getDoubleWidth() {
            return PrinterCommands.getDoubleWidth();
        }

        public final byte getItalic() {
            return PrinterCommands.getItalic();
        }

        public final byte getReverse() {
            return PrinterCommands.getReverse();
        }

        public final byte getFeedMode() {
            return PrinterCommands.getFeedMode();
        }

        public final byte getCutMode() {
            return PrinterCommands.getCutMode();
        }

        public final byte getCodePage() {
            return PrinterCommands.getCodePage();
        }

        public final byte[] getCharsetTable() {
            return PrinterCommands.getCharsetTable();
        }

        public final byte getStrike() {
            return PrinterCommands.getStrike();
        }

        public final byte getLineHeight() {
            return PrinterCommands.getLineHeight();
        }

        public final byte getHeightSize() {
            return PrinterCommands.getHeightSize();
        }

        public final byte getWidthSize() {
            return PrinterCommands.getWidthSize();
        }

        public final byte getInvert() {
            return PrinterCommands.getInvert();
        }

        public final byte getAlign() {
            return PrinterCommands.getAlign();
        }
    }

}
