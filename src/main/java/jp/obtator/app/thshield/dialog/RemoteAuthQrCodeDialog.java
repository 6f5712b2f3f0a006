/*
 * Builds a dialog whose only content is an image of the text passed to newInstance, encoded as a
 * QR code. The text travels in the fragment arguments, so a recreated dialog can draw it again.
 * createQrCode turns the encoder's bit matrix into an ARGB bitmap pixel by pixel, and the OK
 * button only dismisses.
 */
package jp.obtator.app.thshield.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jp.obtator.app.thshield.R;
import jp.obtator.lib.util.V;

/**
 * Shows the given text as a QR code so another device can scan it and pair with this one.
 */
public class RemoteAuthQrCodeDialog extends DialogFragment {

    public static RemoteAuthQrCodeDialog newInstance(String text) {
        RemoteAuthQrCodeDialog frag = new RemoteAuthQrCodeDialog();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the text survives the fragment being
        // recreated.
        args.putString("text", text);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = getArguments().getString("text");

        ImageView imageView = new ImageView(getActivity());
        // The same size is asked for both width and height; if encoding fails, null is set and the
        // view shows no image.
        imageView.setImageBitmap(createQrCode(text, V.dp2px(getActivity(), 240)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_remote_qrcode_title);
        builder.setView(imageView);

        builder.setPositiveButton(R.string.dialog_remote_qrcode_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        dismiss();
                    }
                }
        );

        return builder.create();
    }

    /**
     * Returns the text as a black-on-white size x size bitmap, or null if it cannot be encoded.
     */
    private static Bitmap createQrCode(String text, int size) {
        try {
            // The matrix is at least size x size and is larger only when the code needs more
            // modules than that many pixels.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Row-major order: pixel (x, y) is at y * width + x, so with width 480, pixel (3, 2)
            // is index 963.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array holds the rows back to back.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
        catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
