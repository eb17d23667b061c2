// Stand-in for the sign-in services' account pickers (Google's account chooser, Apple's sign-in page): a plain screen
// where the user types the account's e-mail and signs in or cancels; the account's ID token is the unsigned form
// "header.payload." (Base64url) whose payload names the e-mail. Only one picker shows at a time.
package standin.identity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;

public abstract class IdentityPicker extends Activity {

    private static IdentityPicker showing;

    /** The account's e-mail was picked. */
    protected abstract void onPicked(String email);

    /** The user cancelled, or (alreadyShowing) another picker was already on screen. */
    protected abstract void onCancelled(boolean alreadyShowing);

    public static String idToken(String email) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8), flags) + ".";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (showing != null && !showing.isFinishing()) {
            onCancelled(true);
            finish();
            return;
        }
        showing = this;
        EditText email = new EditText(this);
        email.setHint("E-mail");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            onPicked(email.getText().toString().trim());
            finish();
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onBackPressed());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(signIn);
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        onCancelled(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (showing == this) {
            showing = null;
        }
        super.onDestroy();
    }
}
