package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * The stand-in servers' picture codes: the code drawn as a PNG. Each new picture of the same code
 * (serial) is drawn a little differently, so a refresh brings other bytes.
 */
public final class CodePicture {
    public static byte[] render(String code, int serial) {
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(serial % 2 == 0 ? Color.WHITE : Color.LTGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        canvas.drawText(code, 10 + serial % 20, 30, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // the serial after the image's end, so two pictures never have the same bytes
        out.write(serial);
        return out.toByteArray();
    }
}
