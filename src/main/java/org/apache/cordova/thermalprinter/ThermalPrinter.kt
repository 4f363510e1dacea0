/*
 * Bridges Cordova plugin calls to a Bluetooth thermal printer through Printooth, turning a JSON
 * array of items into text and image printables that are sent as one print job. The constructor
 * picks up the paired printer's Printing connection, attaches a callback listener and answers the
 * given CallbackContext with the pairing state. DronaHQ.isPrinting is shared state used as a busy
 * flag: it is set before a job is built and cleared by the listener's error, message, failure and
 * disconnect callbacks. Before printing, the callbackContext field is swapped to the latest call's
 * context, so listener events answer that call. Pairing goes through ScanningActivity, and a
 * companion helper answers an image-pick result.
 */
package org.apache.cordova.thermalprinter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log

import com.cysaro.cordova.dronahq.DronaHQ
import com.mazenrashed.printooth.ui.ScanningActivity

import com.mazenrashed.printooth.utilities.Printing
import com.mazenrashed.printooth.utilities.PrintingCallback
import dhq__.printer.PrinterCommands
import com.mazenrashed.printooth.Printooth
import com.mazenrashed.printooth.data.printable.ImagePrintable
import com.mazenrashed.printooth.data.printable.Printable
import com.mazenrashed.printooth.data.printable.TextPrintable

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList

import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one printer connection and the CallbackContext that listener events report to; both may be
 * replaced after construction.
 */
class ThermalPrinter(
    private var context: Context,
    private var callbackContext: CallbackContext
) {

    /**
     * Null while no printer is paired; it is filled in the constructor or, if pairing happens
     * later, by the first print call that finds a paired printer.
     */
    private var printing: Printing? = null

    /**
     * Order matters: printing must be assigned before initListener, because the listener is
     * attached through a safe call and is skipped while printing is null. The status reply then
     * uses error_code 1 for a busy printer and 0 for no pairing.
     */
    init {
        if (Printooth.hasPairedPrinter()) {
            printing = Printooth.printer()
        }
        initListener()
        if (Printooth.hasPairedPrinter()) {
            if (DronaHQ.isPrinting) {
                val response = JSONObject()
                response.put("error_code", 1)
                response.put("error_message", "Printer is busy")
                callbackContext.error(response)
            } else {
               callbackContext.success("Paired with ${Printooth.getPairedPrinter()?.name}")
            }
        } else {
            val response = JSONObject()
            response.put("error_code", 0)
            response.put("error_message", "Printer is not connected or paired")
            callbackContext.error(response)
        }
    }


    @Throws(IOException::class)
    private fun getLeftRight(left: String, right: String, font_size: Int): String {
        val width: Int =
            when (font_size) {
                1 -> 16
                2 -> 10
                else -> 32
            }
        val insertSpace = (width - (left.length + right.length)) - 1
        var insertokSpace = ""
        if (insertSpace > 0) {
            // A new CharArray is filled with NUL characters, so replacing them with spaces yields
            // the padding string.
            insertokSpace = String(CharArray(width - (left.length + right.length)))
            insertokSpace = insertokSpace.replace("\u0000", " ")
            insertokSpace = "$left$insertokSpace$right"
        } else {
            insertokSpace = "$left $right"
        }

        return insertokSpace
    }

    @Throws(IOException::class)
    private fun fnProcessLeftRightAlignText(leftText: String, rightText: String, align: Int): String{
        val charSize: Int =
            when (align) {
                1 -> 16
                2 -> 10
                else -> 32
            }
        val leftWidth = (charSize - 4) / 2
        val rightWidth = (charSize - 4) - (charSize - 4) / 2

        // A side that is too long keeps its first width-3 characters plus "..."; at size 2 the
        // width is 3, so any longer text becomes just "...".
        val updatedLeft = if(leftText.length > leftWidth){
            leftText.substring(0, leftWidth - 3) + "..."
        }else{
            val spaceBuilder = CharArray(leftWidth - leftText.length)
            val spaceBuff = String(spaceBuilder).replace("\u0000", " ")
            leftText + spaceBuff
        }

        val updatedRight = if(rightText.length > rightWidth){
            rightText.substring(0, rightWidth - 3) + "..."
        }else{
            // The right pad is sized from leftWidth; for the three char sizes here, charSize-4 is
            // even, so leftWidth equals rightWidth.
            val spaceBuilder = CharArray(leftWidth - rightText.length)
            val spaceBuff = String(spaceBuilder).replace("\u0000", " ")
            spaceBuff + rightText
        }

        return "$updatedLeft    $updatedRight"

    }

    /**
     * Maps each small integer option to a PrinterCommands value on the builder, and any unknown
     * value falls back to the same command as option 0. The builder is returned unbuilt, so the
     * caller calls build().
     */
    private fun getCustomPrintableText(
        text: String, size: Int, align: Int, style: Int,
        textUnderline: Int, spacing: Int, feed: Int
    ): TextPrintable.Builder {
        val builder =
            TextPrintable.Builder()
        builder.setText(text)

        builder.setNewLinesAfter(feed)
        //Font size
        when (size) {
            0 -> builder.setFontSize(PrinterCommands.getDoubleWidth())
            1 -> builder.setFontSize(PrinterCommands.getCutMode())
            2 -> builder.setFontSize(PrinterCommands.getFeedMode())
            else -> builder.setFontSize(PrinterCommands.getDoubleWidth())
        }
        //Alignment
        when (align) {
            0 -> builder.setAlignment(PrinterCommands.getUnderline())
            1 -> builder.setAlignment(PrinterCommands.getBold())
            2 -> builder.setAlignment(PrinterCommands.getFontSize())
            else -> builder.setAlignment(PrinterCommands.getUnderline())
        }
        //SemiBold text
        when (style) {
            0 -> builder.setEmphasizedMode(PrinterCommands.getReverse())
            1 -> builder.setEmphasizedMode(PrinterCommands.getItalic())
            else -> builder.setEmphasizedMode(PrinterCommands.getReverse())
        }

        //UnderLine
        when (textUnderline) {
            0 -> builder.setUnderlined(PrinterCommands.getInvert())
            1 -> builder.setUnderlined(PrinterCommands.getAlign())

            else -> {
                builder.setUnderlined(PrinterCommands.getInvert())
            }
        }

        //Line spacing
        when (spacing) {
            0 -> builder.setLineSpacing(PrinterCommands.getWidthSize())
            1 -> builder.setLineSpacing(PrinterCommands.getHeightSize())
            2 -> builder.setLineSpacing(PrinterCommands.getLineHeight())
            3 -> builder.setLineSpacing(PrinterCommands.getCodePage())
            else -> builder.setLineSpacing(PrinterCommands.getWidthSize())
        }
        return builder
    }

    /**
     * Uses the same alignment mapping as the text builder, applied to a bitmap; n is the number of
     * new lines fed after the image.
     */
    private fun getCustomPrintableImage(
        bitmap: Bitmap,
        align: Int,
        n: Int
    ): ImagePrintable.Builder {
        val builder =
            ImagePrintable.Builder(bitmap)
        builder.setNewLinesAfter(n)
        when (align) {
            0 -> builder.setAlignment(PrinterCommands.getUnderline())
            1 -> builder.setAlignment(PrinterCommands.getBold())
            2 -> builder.setAlignment(PrinterCommands.getFontSize())
            else -> builder.setAlignment(PrinterCommands.getUnderline())
        }
        return builder
    }

    /**
     * Checks whether each dimension fits in one byte: the width is counted in 8-pixel bytes
     * rounded up, the height in pixels. More than two hex digits means a value above 255, which is
     * logged and makes the result true. Example: width 2048 gives 256 bytes, hex "100", so it
     * fails; height 200 gives "c8" and passes.
     */
    private fun isImageLarge(bmpWidth: Int, bmpHeight: Int): Boolean {
        val ERROR1 = "decodeBitmap error"
        var hasError = false
        var widthAsStringHex =
            Integer.toHexString(if (bmpWidth % 8 == 0) bmpWidth / 8 else bmpWidth / 8 + 1)
        if (widthAsStringHex.length > 2) {
            Log.e(ERROR1, " width is too large")
            hasError = true
        } else if (widthAsStringHex.length == 1) {
            widthAsStringHex = "0$widthAsStringHex"
        }
        // The same variable is reused for the height, so the zero-padded width string is dropped
        // here.
        widthAsStringHex = Integer.toHexString(bmpHeight)
        if (widthAsStringHex.length > 2) {
            Log.e(ERROR1, " height is too large")
            hasError = true
        } else if (widthAsStringHex.length == 1) {
            widthAsStringHex = "0$widthAsStringHex"
        }
        return hasError
    }

    /**
     * Decodes the file at path as an ARGB_8888 bitmap, and any failure, such as a missing file, is
     * printed and yields null. The use block closes the stream whether or not decoding succeeds.
     */
    private fun getBitmap(path: String): Bitmap? {
        var bmp: Bitmap? = null
        try {
            val file = File(path)
            val options = BitmapFactory.Options()
            options.outWidth = 150
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            bmp = FileInputStream(file).use { stream ->
                BitmapFactory.decodeStream(
                    stream,
                    null,
                    options
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bmp
    }

    /**
     * to Downscale or upscale the bitmap to the width given (maxImageWidth)
     * we specify the maximum width of an image and the smaller dimensions fits automatically
     * according to the ratio
     *
     * @param realImage you bitmap
     * @param maxImageWidth max with for you image in pixel
     * @param filterable do you need to remove pixilation
     */
    fun scaleDown(
        realImage: Bitmap,
        maxImageWidth: Float,
        filterable: Boolean
    ): Bitmap {
        // Taking the smaller ratio makes the longer side equal maxImageWidth while keeping the
        // aspect ratio. Example: 480x240 with 120 gives ratio 0.25 and a 120x60 bitmap; images
        // smaller than the limit are scaled up.
        val ratio = Math.min(
            maxImageWidth / realImage.width,
            maxImageWidth / realImage.height
        )
        val width = Math.round(ratio * realImage.width)
        val height = Math.round(ratio * realImage.height)
        return Bitmap.createScaledBitmap(
            realImage, width,
            height, filterable
        )
    }

    /**
     * Attaches the callbacks only when printing is non-null. Each callback reads the
     * callbackContext field when it fires, so it answers whichever context was stored last.
     */
    private fun initListener() {
        printing?.setPrintingCallback(object : PrintingCallback {
            override fun onError(error: String) {
                DronaHQ.isPrinting = false
                callbackContext?.error(error)
            }

            // A disconnect is reported as success, so the end of the connection after a job is
            // what tells the caller the job finished.
            override fun onDeviceDisconnected(error: String) {
                DronaHQ.isPrinting = false
                callbackContext?.success("Printing done")
            }

            // Sending and connecting both keep the busy flag set; only the error, message, failure
            // and disconnect callbacks clear it.
            override fun printingOrderSentSuccessfully() {
                DronaHQ.isPrinting = true
                Log.d("ddd printer", "printingOrderSentSuccessfully")
            } //when printing order have been sent successfully

            override fun connectingWithPrinter() {
                DronaHQ.isPrinting = true
                Log.d("ddd printer", "connectingWithPrinter")
            } //when connecting with printer

            override fun connectionFailed(error: String) {
                DronaHQ.isPrinting = false
                callbackContext?.error("Failed to connect printer")
                Log.d("ddd printer", "connectionFailed")
            } //when connection failed

            // Any message from the printer goes to the caller as an error and ends the busy state.
            override fun onMessage(message: String) { //get message form printer
                DronaHQ.isPrinting = false
                callbackContext?.error(message)
            }
        })
    }

    @Throws(IOException::class, JSONException::class)
    fun printWithThermalPrinter(
        context: Context,
        args: JSONArray,
        callbackContext: CallbackContext
    ) {
        if (!Printooth.hasPairedPrinter()) {
            (context as Activity).startActivityForResult(
                Intent(context, ScanningActivity::class.java), 115
            )
        } else {
            if (DronaHQ.isPrinting) {
                val response = JSONObject()
                response.put("error_code", 1)
                response.put("error_message", "Printer is busy")
                callbackContext.error(response)
            } else {
                // The flag is set before the items are built, so a second call arriving meanwhile
                // gets the busy reply.
                DronaHQ.isPrinting = true
                val printables = ArrayList<Printable>()
                val arraylistSize = args.length()
                var objectData: JSONObject? = null
                for (i in 0 until arraylistSize) {
                    objectData = args.optJSONObject(i)
                    val type = objectData.optString("type")
                    var data = objectData.optString("data")
                    val left = objectData.optString("left")
                    val right = objectData.optString("right")
                    val font_size = objectData.optInt("size") //0 small, 1 normal, 2 big
                    var align = objectData.optInt("align") //0 left, 1 center, 2 right
                    val font = objectData.optInt("bold") //0 normal, 1 semibold/bold
                    var underline = objectData.optInt("underline") //0 normal, 1 underlined
                    val spacing = objectData.optInt("lineSpacing")
                    // Every item is followed by one fed line.
                    val feed = 1

                    //if pass left and right for text
                    if((!TextUtils.isEmpty(left)) || (!TextUtils.isEmpty(right))){
                        data = fnProcessLeftRightAlignText(left, right, font_size)
                        align = 0
                        underline = 0
                    }

                    when (type) {
                        "image" -> {
                            // For images, data is a file path, and an unreadable file adds nothing
                            // to the job.
                            val image: Bitmap? = getBitmap(data)
                            if (image != null) {
                                isImageLarge(image.width, image.height)
                                var isScaleDown: Bitmap? = null
                                // The size option sets the longest side in pixels: 60 for 0, 120
                                // for 1 or any other value, and 240 for 2.
                                when (font_size) {
                                    0 -> isScaleDown = scaleDown(image, 60f, true)
                                    1 -> isScaleDown = scaleDown(image, 120f, true)
                                    2 -> isScaleDown = scaleDown(image, 240f, true)
                                    else -> isScaleDown = scaleDown(image, 120f, true)
                                }

                                if (isScaleDown != null)
                                printables.add(
                                    getCustomPrintableImage(isScaleDown, align, feed).build()
                                )
                            }
                        }
                        else -> {
                            // Any type other than "image", including a missing one, prints data as
                            // text.
                            printables.add(
                                getCustomPrintableText(
                                    data, font_size, align, font,
                                    underline, spacing, feed
                                ).build()
                            )
                        }
                    }
                }

                // When the pairing came after construction, the connection is taken here, and
                // the listener is attached to it before print is called.
                if (printing == null && Printooth.hasPairedPrinter()) {
                    printing = Printooth.printer()
                    initListener()
                }
                if (printing != null && Printooth.hasPairedPrinter()) {
                    // Stored before print, so listener callbacks report to this call rather than
                    // to the context given to the constructor.
                    this.callbackContext = callbackContext
                    printing?.print(printables)
                } else {
                    val response = JSONObject()
                    response.put("error_code", 0)
                    response.put("error_message", "Printer is not connected or paired")
                    callbackContext.error(response)
                }
            }
        }
    }

    fun unPairThermalPrinter(callbackContext: CallbackContext){
        if(Printooth.hasPairedPrinter()){
            // The name is read before removeCurrentPrinter, so the reply can still name the
            // device.
            val deviceName = Printooth.getPairedPrinter()?.name.toString()
            Printooth.removeCurrentPrinter()
            callbackContext.success("Device $deviceName unpaired successfully")
        }else{
            callbackContext.error("No device to unpair")
        }
    }

    /**
     * Opens ScanningActivity with the same request code 115 that printWithThermalPrinter uses; the
     * cast throws if context is not an Activity.
     */
    fun scanAndPair(context: Context){
        (context as Activity).startActivityForResult(
            Intent(context, ScanningActivity::class.java), 115
        )
    }

    companion object{
        /**
         * Queries the returned content URI for its MediaStore _ID column and sends that value as a
         * string to callbackContext. A null URI, a null cursor or a missing column throws at the
         * !! operators, and the cursor is closed only after success is sent.
         */
        fun processOnActivityResultForImage(context: Context, data: Intent, callbackContext: CallbackContext) {
            val imageUri = data.data
            val projection = arrayOf(MediaStore.Images.Media._ID)
            val cursor = context.contentResolver.query(imageUri!!, projection, null, null, null)
            cursor?.moveToFirst()
            val columnIndex = cursor?.getColumnIndex(projection[0])
            val picturePath: String = cursor!!.getString(columnIndex!!)
            callbackContext.success(picturePath)
            cursor.close()
        }
    }
}
