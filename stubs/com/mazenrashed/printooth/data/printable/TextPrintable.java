// Stand-in for Printooth's TextPrintable (not served here): a replacement written for this build
// from its callers. A line of text: each setting is a command of the printer's command set followed
// by its one-byte argument, then the text in the command set's text converter, then the feed.
package com.mazenrashed.printooth.data.printable;

import java.util.Arrays;
import java.util.List;

import dhq__.printer.PrinterCommandSet;

public class TextPrintable implements Printable {

    private final String text;
    private final byte fontSize;
    private final byte alignment;
    private final byte emphasizedMode;
    private final byte underlined;
    private final byte lineSpacing;
    private final int newLinesAfter;

    private TextPrintable(Builder builder) {
        text = builder.text;
        fontSize = builder.fontSize;
        alignment = builder.alignment;
        emphasizedMode = builder.emphasizedMode;
        underlined = builder.underlined;
        lineSpacing = builder.lineSpacing;
        newLinesAfter = builder.newLinesAfter;
    }

    @Override
    public List<byte[]> getPrintableByteArray(PrinterCommandSet printer) {
        // The code-table argument is fixed at 0 in this stub, and its Builder has no setting for
        // it, unlike Printooth, whose TextPrintable.Builder lets callers choose the character
        // code.
        return Arrays.asList(
                withArgument(printer.getJustifyCommand(), alignment),
                withArgument(printer.getSizeCommand(), fontSize),
                withArgument(printer.getBoldCommand(), emphasizedMode),
                withArgument(printer.getUnderlineCommand(), underlined),
                withArgument(printer.getCodeTableCommand(), (byte) 0),
                withArgument(printer.getSpacingCommand(), lineSpacing),
                printer.getTextConverter().encode(text),
                withArgument(printer.getFeedCommand(), (byte) newLinesAfter));
    }

    static byte[] withArgument(byte[] command, byte argument) {
        byte[] bytes = Arrays.copyOf(command, command.length + 1);
        bytes[command.length] = argument;
        return bytes;
    }

    public static class Builder {
        private String text = "";
        private byte fontSize;
        private byte alignment;
        private byte emphasizedMode;
        private byte underlined;
        private byte lineSpacing = 30;
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setFontSize(byte fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder setAlignment(byte alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setEmphasizedMode(byte emphasizedMode) {
            this.emphasizedMode = emphasizedMode;
            return this;
        }

        public Builder setUnderlined(byte underlined) {
            this.underlined = underlined;
            return this;
        }

        public Builder setLineSpacing(byte lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public TextPrintable build() {
            return new TextPrintable(this);
        }
    }
}
