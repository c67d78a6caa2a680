/*
 * Activity that shows an image decoded from the bytes in the "CODE" extra, takes typed input, and
 * offers submit and refresh actions through shared listeners. On creation it points the static
 * manager created by Login at its own listener, so Login must be created first; Login puts its own
 * listener back on resume. The intent must carry extras with a non-null "CODE" array, or creation
 * fails.
 */
package oicq.wtlogin_sdk_demo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.android.snscore.R;

import oicq.wlogin_sdk.request.WtloginListener;

public class CodePage extends Activity {
    String account;
    ImageView codeImage;
    EditText codeInput;
    private Button submitButton;
    TextView refreshText;
    private View.OnTouchListener touchListener = new CodePageTouchListener(this);
    private View.OnClickListener clickListener = new CodePageClickListener(this);
    /**
     * These listeners receive this activity during field initialisation, before onCreate has
     * looked up any views.
     */
    WtloginListener wtloginListener = new CodeWtloginListener(this);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.codepage);
        Login.wtloginManager.SetListener(wtloginListener);
        this.codeImage = (ImageView) findViewById(R.id.code);
        this.codeInput = (EditText) findViewById(R.id.inputCode);
        this.submitButton = (Button) findViewById(R.id.btnCode);
        this.submitButton.setOnClickListener(this.clickListener);
        this.refreshText = (TextView) findViewById(R.id.refresh);
        this.refreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.refreshText.setOnClickListener(this.clickListener);
        this.refreshText.setOnTouchListener(this.touchListener);
        Bundle extras = getIntent().getExtras();
        this.account = extras.getString("ACCOUNT");
        byte[] data = extras.getByteArray("CODE");
        this.codeImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}
