/*
 * Base class for a printer's command vocabulary. Subclasses supply the bytes for each command,
 * plus an images helper and a text converter, through the abstract create methods. The constructor
 * calls each create method once and caches the results in fields, which the getters return as the
 * same objects. Writing into an array returned by a getter therefore changes it for every later
 * user.
 */
package dhq__.printer;

import com.mazenrashed.printooth.utilities.PrintingImagesHelper;
import codec.ByteEncoder;

public abstract class PrinterCommandSet {

    public byte[] initializeCommand;
    public byte[] justifyCommand;
    public byte[] sizeCommand;
    public byte[] boldCommand;
    public byte[] underlineCommand;
    public byte[] feedCommand;
    public byte[] codeTableCommand;
    public byte[] spacingCommand;
    public PrintingImagesHelper imagesHelper;
    public ByteEncoder textConverter;

    public abstract byte[] createInitializeCommand();

    public abstract byte[] createJustifyCommand();

    public abstract byte[] createSizeCommand();

    public abstract byte[] createBoldCommand();

    public abstract byte[] createUnderlineCommand();

    public abstract byte[] createFeedCommand();

    public abstract byte[] createCodeTableCommand();

    public abstract byte[] createSpacingCommand();

    public abstract PrintingImagesHelper createImagesHelper();

    public abstract ByteEncoder createTextConverter();

    /**
     * These calls run before the subclass's own field initializers and constructor body. A create
     * method must therefore not depend on the subclass's instance state, although static state is
     * available. The statements here also fix the order of the calls, with the code table created
     * before the feed command.
     */
    public PrinterCommandSet() {
        initializeCommand = createInitializeCommand();
        justifyCommand = createJustifyCommand();
        sizeCommand = createSizeCommand();
        boldCommand = createBoldCommand();
        underlineCommand = createUnderlineCommand();
        codeTableCommand = createCodeTableCommand();
        feedCommand = createFeedCommand();
        spacingCommand = createSpacingCommand();
        imagesHelper = createImagesHelper();
        textConverter = createTextConverter();
    }

    public final byte[] getCodeTableCommand() {
        return codeTableCommand;
    }

    public final ByteEncoder getTextConverter() {
        return textConverter;
    }

    public final byte[] getBoldCommand() {
        return boldCommand;
    }

    public final byte[] getFeedCommand() {
        return feedCommand;
    }

    public final byte[] getSizeCommand() {
        return sizeCommand;
    }

    public final byte[] getInitializeCommand() {
        return initializeCommand;
    }

    public final byte[] getJustifyCommand() {
        return justifyCommand;
    }

    public final byte[] getSpacingCommand() {
        return spacingCommand;
    }

    public final PrintingImagesHelper getImagesHelper() {
        return imagesHelper;
    }

    public final byte[] getUnderlineCommand() {
        return underlineCommand;
    }

}
